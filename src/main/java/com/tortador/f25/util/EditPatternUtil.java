/*
 * Removes from a string every character outside an allowed set, by replacing each match of a
 * negated character class with nothing. stringFilter logs the input and the result around the
 * filtering, and stringFilter2 does the same filtering without logging.
 */
package com.tortador.f25.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class EditPatternUtil {

        private static Pattern pattern; 
        private static Matcher matcher;
        /**
         * The leading ^ negates the class, so a match is any single character not in the list of
         * letters, digits, ASCII punctuation and escaped non-ASCII characters, and replaceAll("")
         * removes each such character.
         */
        private static final String regEx = "[^a-zA-Z0-9~!@#$%^&*()+=-_|{}':;',\\[\\].<>/?~\uff01@#\u00a5%\u22ef\u22ef&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f\u300a\u300b/_/-]";

        public static String stringFilter(String str)     throws PatternSyntaxException {  
                         
            Log.d("EditPatternUtil", "str:"+str);
            
            // The pattern is compiled again on every call and stored in the shared static fields,
            // which each later call overwrites.
            pattern= Pattern.compile(regEx);
            matcher = pattern.matcher(str);
            
            
            str = matcher.replaceAll("");
            Log.d("EditPatternUtil", "str:"+str);
            return str;
        } 
        
        public static String stringFilter2(String str) {  
            
            pattern= Pattern.compile(regEx);
            matcher = pattern.matcher(str);
            
            
            return matcher.replaceAll("");
        }


}
