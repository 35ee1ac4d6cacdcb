/*
 * Holds a basket item (name, quantity, amount) and converts lists of it to and from a JSON array
 * with Gson. Both methods build the same Gson setup: it skips final, transient and static fields,
 * writes nulls explicitly and reads JSON leniently.
 */
package com.elvario.models;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Modifier;
import java.util.List;

public class SliderSepet {
    public String urunAdi;
    public double adet;
    public double tutar;

    public static String getJson(List<SliderSepet> list){
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).setLenient().serializeNulls().create().toJson(list);
    }

    /**
     * The TypeToken keeps the List element type, so Gson builds SliderSepet objects instead of
     * generic maps.
     */
    public static List<SliderSepet> getList(String json) {
        return new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).setLenient().serializeNulls().create().fromJson(json, new TypeToken<List<SliderSepet>>() {
        }.getType());
    }
}
