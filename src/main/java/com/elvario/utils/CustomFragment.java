/*
 * Base fragment that makes each subclass supply a name string through getName.
 */
package com.elvario.utils;

import androidx.fragment.app.Fragment;

public abstract class CustomFragment extends Fragment {

    public abstract String getName();

}
