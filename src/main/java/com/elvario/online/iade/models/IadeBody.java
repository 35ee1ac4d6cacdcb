/*
 * Groups a document with its selected lines and four lists of IadeIslemleri entries; each list
 * starts empty, not null.
 */
package com.elvario.online.iade.models;

import java.util.ArrayList;
import java.util.List;

public class IadeBody {
    public IadeBelge iadeBelge;
    public List<IadeSelected> selecteds = new ArrayList<>();
    public List<IadeCari> iadeCari = new ArrayList<>();
    public List<IadeDegisim> iadeDegisim = new ArrayList<>();
    public List<IadeUrun> iadeUrun = new ArrayList<>();
    public List<IadeNakit> iadeNakit = new ArrayList<>();
}
