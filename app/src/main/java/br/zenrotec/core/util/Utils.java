/*
 * Holds one shared SimpleDateFormat, which is not thread-safe.
 */
package br.zenrotec.core.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Utils {

    public static DateFormat formatoDataSimples = new SimpleDateFormat("dd/MM/yyyy");
}
