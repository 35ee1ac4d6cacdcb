/*
 * Rewrites MySQL-style calls in a query string into other SQL forms: CONCAT(...) into a || join,
 * IF(a,b,c) into CASE WHEN a THEN b ELSE c END, lowercase format into round, and DATE_FORMAT(x,f)
 * into strftime(f,x). Each converter checks for its keyword, then looks in parseCache under its
 * own key before doing any work. The CONCAT, IF and ROUND code shares one scan: take the rightmost
 * call, match its closing parenthesis and split its arguments on top-level commas outside single
 * quotes. CONCAT and IF then splice in new text and recurse, while ROUND turns its second argument
 * into a number pattern.
 */
package com.elvario.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MysqlParser {
    /**
     * Shared by every converter and by findDecimalFormatNumber. Each entry is keyed by the method's
     * own prefix and the MD5 of the text that method received, so one method's entry is never read
     * by another. Entries are never removed.
     */
    public static Map<String,String> parseCache = new HashMap<>();
    /**
     * CONCAT and IF are rewritten before DATE_FORMAT because the date pattern stops at the first
     * comma and the next ")". Once they are || and CASE WHEN text, their own commas and
     * parentheses no longer cut a date argument short. After the rename, a format( call is also
     * found by the ROUND( search in findDecimalFormatNumber.
     */
    public static String parse(String sql){
        sql = convertConcat(sql);
        sql = convertIfCondition(sql);
        // replaceAll here is case-sensitive, so only lowercase "format" is renamed, and only as a
        // word of its own: date_format is left to convertDateTime.
        sql = sql.replaceAll("\\bformat","round");
        sql = convertDateTime(sql);
        return sql;
    }

    /**
     * Returns the cached text or null. A null stored under a key, which findDecimalFormatNumber
     * can put, reads the same as a miss, so that result is worked out again on each call.
     */
    private static String cacheControl(String cacheName){
        return parseCache.get(cacheName);
    }

    private static String convertDateTime(String sql){
        String str_date = "";
        if (!sql.toUpperCase().contains("DATE_FORMAT(")){
            return sql;
        }
        String key = "date" + Tools.md5(sql);
        String cacheResult = cacheControl(key);
        if (cacheResult != null) return cacheResult;


        str_date = sql;
        // (?i) makes the match case-insensitive. The lazy groups take the first argument up to the
        // first comma and the second up to the next ")", and the two are swapped:
        // DATE_FORMAT(tarih,'%d.%m.%Y') becomes strftime('%d.%m.%Y',tarih). A space after the
        // comma stays in front of the moved argument.
        str_date = str_date.replaceAll("(?i)DATE_FORMAT\\((.*?),(.*?)\\)","strftime($2,$1)");
        // Runs case-sensitively over the whole text after the swap, so every %i becomes %M, even
        // outside a date call: strftime('%H:%i',t) becomes strftime('%H:%M',t).
        str_date = str_date.replaceAll("%i","%M");
        parseCache.put(key,str_date);
        return str_date;
    }

    private static String convertIfCondition(String sql){
        if (!sql.toLowerCase().contains("if(")){
            return sql;
        }
        String key = "if" + Tools.md5(sql);
        String cacheResult = cacheControl(key);
        if (cacheResult != null) return cacheResult;

        String str_if = sql;
        List<Integer> positions = findAllPositions(sql,"if(");
        // Reversing puts the rightmost IF( first. Its arguments hold no later IF(, so the split
        // below never meets a nested one. An enclosing IF is converted by a later recursive call,
        // when its argument text already holds the CASE WHEN form.
        Collections.reverse(positions);
        char[] CHARARRAY = sql.toCharArray();
        List<String> CHARARRAY_LIST_STRING = new ArrayList<>();
        for (int i=0; i < CHARARRAY.length; i++){
            CHARARRAY_LIST_STRING.add(i,String.valueOf(CHARARRAY[i]));
        }
        // only the last IF( is converted here, the rest are handled by recursion
        for (Integer position:positions){
            Map<Integer,String> TREEMAP_LAST_IF = new TreeMap<>();
            for (int i=position; i< CHARARRAY_LIST_STRING.size(); i++){
                TREEMAP_LAST_IF.put(i,CHARARRAY_LIST_STRING.get(i));
            }
            int parantezCount = 0;
            int lastIndex = 0;
            boolean IF_STARTED = false;
            String str_THE_LAST_IF = "";
            // The first "(" starts the count, and the ")" that brings it back to zero closes the
            // call. So in IF(a,(b),c), lastIndex is the final ")" and str_THE_LAST_IF is the whole
            // call.
            for (Map.Entry<Integer,String> entry: TREEMAP_LAST_IF.entrySet()){
                int index = entry.getKey();
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")){
                    parantezCount++;
                    IF_STARTED=true;
                }else if (value.equalsIgnoreCase(")")){
                    parantezCount--;
                }
                if (parantezCount == 0 && IF_STARTED){
                    lastIndex = index;
                    str_THE_LAST_IF = sql.substring(position, lastIndex + 1);
                    break;
                }
            }
            // Drops the three characters IF( and the closing ")", so IF(a>0,'x',b) leaves
            // a>0,'x',b. If the count never returned to zero, str_THE_LAST_IF is still empty and
            // this substring throws StringIndexOutOfBoundsException.
            char[] CHARARRAY_IF = str_THE_LAST_IF.substring(3, str_THE_LAST_IF.length() - 1).toCharArray();
            Map<Integer, String> TREEMAP_CHARARRAY_IF = new TreeMap<>();
            for (int i = 0; i < CHARARRAY_IF.length; i++) {
                TREEMAP_CHARARRAY_IF.put(i, String.valueOf(CHARARRAY_IF[i]));
            }
            Map<Integer, String> TREEMAP_IF_PARAMETERS = new TreeMap<>();
            parantezCount = 0;
            boolean tirnakstarted = false;
            int tirnakCount = 0;
            int IF_PARAMETER_INDEX = 0;
            // A comma outside nested parentheses and outside single quotes is dropped and starts
            // the next parameter. Every other character, parentheses and quotes included, is
            // appended to the current parameter. Trace: a>0,'x,y',b gives 0 = a>0, 1 = 'x,y' and 2
            // = b, because the inner comma arrives while tirnakCount is 1.
            for (Map.Entry<Integer, String> entry : TREEMAP_CHARARRAY_IF.entrySet()) {
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")) {
                    parantezCount++;
                } else if (value.equalsIgnoreCase(")")) {
                    parantezCount--;
                } else if (!tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount++;
                    tirnakstarted = true;
                } else if (tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount--;
                    tirnakstarted = false;
                }

                if (parantezCount == 0 && tirnakCount == 0 && value.equalsIgnoreCase(",")) {
                    IF_PARAMETER_INDEX++;
                } else {
                    // A parameter gets a map entry only once a character is added to it, so an
                    // empty argument, as in IF(a,,b), leaves its index missing.
                    if (TREEMAP_IF_PARAMETERS.containsKey(IF_PARAMETER_INDEX)) {
                        TREEMAP_IF_PARAMETERS.put(IF_PARAMETER_INDEX, TREEMAP_IF_PARAMETERS.get(IF_PARAMETER_INDEX) + value);
                    } else {
                        TREEMAP_IF_PARAMETERS.put(IF_PARAMETER_INDEX, value);
                    }
                }
            }

            // A missing index reads as null, and string concatenation writes the word null, so
            // IF(a,b) becomes CASE WHEN a THEN b ELSE null END. Parameters after the third are not
            // used.
            str_THE_LAST_IF = "CASE WHEN " + TREEMAP_IF_PARAMETERS.get(0) + " THEN " + TREEMAP_IF_PARAMETERS.get(1) + " ELSE " + TREEMAP_IF_PARAMETERS.get(2) + " END";
            str_if = sql.substring(0,position)+str_THE_LAST_IF+sql.substring(lastIndex+1);
            break;
        }
        // positions was counted on the input, so more than one means other IF( calls remain. Each
        // recursive call converts one more and caches its own input under its own key.
        if (positions.size() > 1){
            str_if = convertIfCondition(str_if);
        }
        parseCache.put(key,str_if);
        return str_if;
    }

    private static String convertConcat(String sql){
        String str_date = "";
        if (!sql.toUpperCase().contains("CONCAT")){
            return sql;
        }
        String key = "concat" + Tools.md5(sql);
        String cacheResult = cacheControl(key);
        if (cacheResult != null) return cacheResult;

        str_date = sql;
        // Text containing CONCAT with no "(" directly after it finds no position and is returned
        // unchanged, and it is still cached. GROUP_CONCAT( is an aggregate of its own and is left
        // as it is.
        List<Integer> positions = findAllPositions(sql,"CONCAT(");
        // The position > 0 test keeps charAt from reading before the start when CONCAT( opens the
        // text.
        positions.removeIf(position -> position > 0 && sql.charAt(position - 1) == '_');
        // As in convertIfCondition, the rightmost remaining CONCAT( comes first, so its arguments
        // hold no other CONCAT( still to be converted.
        Collections.reverse(positions);
        char[] CHARARRAY = sql.toCharArray();
        List<String> CHARARRAY_LIST_STRING = new ArrayList<>();
        for (int i=0; i < CHARARRAY.length; i++){
            CHARARRAY_LIST_STRING.add(i,String.valueOf(CHARARRAY[i]));
        }
        // only the last CONCAT( is converted here, the rest are handled by recursion
        for (Integer position:positions){
            Map<Integer,String> TREEMAP_LAST_IF = new TreeMap<>();
            for (int i=position; i< CHARARRAY_LIST_STRING.size(); i++){
                TREEMAP_LAST_IF.put(i,CHARARRAY_LIST_STRING.get(i));
            }
            int parantezCount = 0;
            int lastIndex = 0;
            boolean IF_STARTED = false;
            String str_THE_LAST_CONCAT = "";
            for (Map.Entry<Integer,String> entry: TREEMAP_LAST_IF.entrySet()){
                int index = entry.getKey();
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")){
                    parantezCount++;
                    IF_STARTED=true;
                }else if (value.equalsIgnoreCase(")")){
                    parantezCount--;
                }
                if (parantezCount == 0 && IF_STARTED){
                    lastIndex = index;
                    str_THE_LAST_CONCAT = sql.substring(position, lastIndex + 1);
                    break;
                }
            }
            char[] CHARARRAY_IF = str_THE_LAST_CONCAT.substring(7, str_THE_LAST_CONCAT.length() - 1).toCharArray();
            Map<Integer, String> TREEMAP_CHARARRAY_IF = new TreeMap<>();
            for (int i = 0; i < CHARARRAY_IF.length; i++) {
                TREEMAP_CHARARRAY_IF.put(i, String.valueOf(CHARARRAY_IF[i]));
            }
            Map<Integer, String> TREEMAP_IF_PARAMETERS = new TreeMap<>();
            parantezCount = 0;
            boolean tirnakstarted = false;
            int tirnakCount = 0;
            int IF_PARAMETER_INDEX = 0;
            for (Map.Entry<Integer, String> entry : TREEMAP_CHARARRAY_IF.entrySet()) {
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")) {
                    parantezCount++;
                } else if (value.equalsIgnoreCase(")")) {
                    parantezCount--;
                } else if (!tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount++;
                    tirnakstarted = true;
                } else if (tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount--;
                    tirnakstarted = false;
                }

                if (parantezCount == 0 && tirnakCount == 0 && value.equalsIgnoreCase(",")) {
                    IF_PARAMETER_INDEX++;
                } else {
                    if (TREEMAP_IF_PARAMETERS.containsKey(IF_PARAMETER_INDEX)) {
                        TREEMAP_IF_PARAMETERS.put(IF_PARAMETER_INDEX, TREEMAP_IF_PARAMETERS.get(IF_PARAMETER_INDEX) + value);
                    } else {
                        TREEMAP_IF_PARAMETERS.put(IF_PARAMETER_INDEX, value);
                    }
                }
            }

            // TreeMap values come in index order, so the parameters are joined left to right:
            // CONCAT(ad,' ',soyad) becomes ad||' '||soyad. Empty arguments have no entry and drop
            // out, and CONCAT() becomes empty text.
            str_THE_LAST_CONCAT = TextUtils.join("||",TREEMAP_IF_PARAMETERS.values());
            str_date = sql.substring(0,position)+str_THE_LAST_CONCAT+sql.substring(lastIndex+1);
            break;
        }
        if (positions.size() > 1){
            str_date = convertConcat(str_date);
        }
        parseCache.put(key,str_date);
        return str_date;
    }


    /**
     * Returns null when the text has no ROUND, when no ROUND( is found, or when the last ROUND(
     * has only one argument.
     */
    public static String findDecimalFormatNumber(String sql){
        if (!sql.toUpperCase().contains("ROUND")){
            return null;
        }
        String key = "round" + Tools.md5(sql);
        String cacheResult = cacheControl(key);
        if (cacheResult != null) return cacheResult;
        String str_decimal_format_number = null;
        List<Integer> positions = findAllPositions(sql,"ROUND(");
        Collections.reverse(positions);
        char[] CHARARRAY = sql.toCharArray();
        List<String> CHARARRAY_LIST_STRING = new ArrayList<>();
        for (int i=0; i < CHARARRAY.length; i++){
            CHARARRAY_LIST_STRING.add(i,String.valueOf(CHARARRAY[i]));
        }
        // Declared outside the loop, so the parameters of the one ROUND( read inside it are still
        // there after the break.
        Map<Integer, String> TREEMAP_ROUND_PARAMETERS = new TreeMap<>();
        // only the parameters of the last ROUND( are read
        for (Integer position:positions){
            Map<Integer,String> TREEMAP_LAST_IF = new TreeMap<>();
            for (int i=position; i< CHARARRAY_LIST_STRING.size(); i++){
                TREEMAP_LAST_IF.put(i,CHARARRAY_LIST_STRING.get(i));
            }
            int parantezCount = 0;
            int lastIndex = 0;
            boolean IF_STARTED = false;
            String str_THE_LAST_IF = "";
            for (Map.Entry<Integer,String> entry: TREEMAP_LAST_IF.entrySet()){
                int index = entry.getKey();
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")){
                    parantezCount++;
                    IF_STARTED=true;
                }else if (value.equalsIgnoreCase(")")){
                    parantezCount--;
                }
                if (parantezCount == 0 && IF_STARTED){
                    lastIndex = index;
                    str_THE_LAST_IF = sql.substring(position, lastIndex + 1);
                    break;
                }
            }
            char[] CHARARRAY_IF = str_THE_LAST_IF.substring(6, str_THE_LAST_IF.length() - 1).toCharArray();
            Map<Integer, String> TREEMAP_CHARARRAY_IF = new TreeMap<>();
            for (int i = 0; i < CHARARRAY_IF.length; i++) {
                TREEMAP_CHARARRAY_IF.put(i, String.valueOf(CHARARRAY_IF[i]));
            }
            parantezCount = 0;
            boolean tirnakstarted = false;
            int tirnakCount = 0;
            int IF_PARAMETER_INDEX = 0;
            for (Map.Entry<Integer, String> entry : TREEMAP_CHARARRAY_IF.entrySet()) {
                String value = entry.getValue();
                if (value.equalsIgnoreCase("(")) {
                    parantezCount++;
                } else if (value.equalsIgnoreCase(")")) {
                    parantezCount--;
                } else if (!tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount++;
                    tirnakstarted = true;
                } else if (tirnakstarted && value.equalsIgnoreCase("'")) {
                    tirnakCount--;
                    tirnakstarted = false;
                }

                if (parantezCount == 0 && tirnakCount == 0 && value.equalsIgnoreCase(",")) {
                    IF_PARAMETER_INDEX++;
                } else {
                    if (TREEMAP_ROUND_PARAMETERS.containsKey(IF_PARAMETER_INDEX)) {
                        TREEMAP_ROUND_PARAMETERS.put(IF_PARAMETER_INDEX, TREEMAP_ROUND_PARAMETERS.get(IF_PARAMETER_INDEX) + value);
                    } else {
                        TREEMAP_ROUND_PARAMETERS.put(IF_PARAMETER_INDEX, value);
                    }
                }
            }
            break;
        }
        if (TREEMAP_ROUND_PARAMETERS.size() > 1){
            // The second argument is trimmed and read as an integer. Text that is not one, such as
            // a column name, makes parseInt throw NumberFormatException. ROUND(tutar, 2) splits
            // into tutar and " 2", giving 2, so the decimal part is built by Yazdirma.repeat from
            // "0" and 2. Zero or a negative count gives the pattern with no decimal part.
            if (Integer.parseInt(TREEMAP_ROUND_PARAMETERS.get(1).trim()) > 0){
                str_decimal_format_number = "#,###,###,##0."+Yazdirma.repeat("0",Integer.parseInt(TREEMAP_ROUND_PARAMETERS.get(1).trim()));
            }else {
                str_decimal_format_number = "#,###,###,##0";
            }
        }
        // A null result is stored too, and cacheControl then reads it as a miss.
        parseCache.put(key,str_decimal_format_number);
        return str_decimal_format_number;
    }

    /**
     * Returns the start of each case-insensitive match in ascending order. Each search resumes
     * after the end of the previous match, so matches do not overlap: "if(a,if(b,1,2),3)" searched
     * for "if(" gives 0 and 5.
     */
    private static List<Integer> findAllPositions(String data, String search) {
        int pos = data.toUpperCase().indexOf(search.toUpperCase(), 0);
        List<Integer> result = new ArrayList<>();
        while (pos > -1) {
            result.add(pos);
            pos = data.toUpperCase().indexOf(search.toUpperCase(), pos + search.length());
        }
        return result;
    }

}
