/*
 * Finds elements of a wrapped list by comparing what a named zero-argument method returns with a
 * given value, using reflection. Each lookup walks the list in order and skips any element whose
 * method cannot be found or called.
 */
package com.elvario.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ListUtils<T> {


    private List<T> mList;

    public ListUtils(List<T> list) {
        mList = list;
    }



    /**
     * Returns the first element whose method named field returns a value equal to value, or null
     * if none does. getDeclaredMethod only sees methods declared on the element's own class, not
     * inherited ones. An element whose method returns null also fails the equals call and is
     * skipped.
     */
    public T findObject(String field, Object value){
        for (int i = 0; i < mList.size(); i++){
            try {
                Method reflect = mList.get(i).getClass().getDeclaredMethod(field);
                // Elements may be private nested classes (Restoran's RestoranView, Gecikme).
                reflect.setAccessible(true);
                if(reflect.invoke(mList.get(i)).equals(value)){
                    return mList.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Works like findObject but returns the index of the first match, or -1 when nothing matches.
     */
    public int findPosition(String field, Object value){

        for (int i = 0; i < mList.size(); i++){
            try {
                Method reflect = mList.get(i).getClass().getDeclaredMethod(field);
                reflect.setAccessible(true);
                if(reflect.invoke(mList.get(i)).equals(value)){
                    return i;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Collects every match in list order; with no matches the result is an empty list.
     */
    public List<T> search(String field, Object value){
        List<T> result = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++){
            try {
                Method reflect = mList.get(i).getClass().getDeclaredMethod(field);
                reflect.setAccessible(true);
                if(reflect.invoke(mList.get(i)).equals(value)){
                    result.add(mList.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * fields and values are paired by index, and an element is kept only when every pair matches.
     * An empty fields array keeps every element. A values array shorter than fields raises an
     * exception on the missing index, which marks the element as not found.
     */
    public List<T> search(String[] fields, Object[] values){
        boolean isFind;
        List<T> result = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++){
            isFind = true;
            for(int j=0;j<fields.length ; j++){
                try {
                    Method reflect = mList.get(i).getClass().getDeclaredMethod(fields[j]);
                    reflect.setAccessible(true);
                    if(!reflect.invoke(mList.get(i)).equals(values[j])){
                        isFind = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isFind = false;
                }
            }
            if(isFind){
                result.add(mList.get(i));
            }
        }
        return result;
    }




}
