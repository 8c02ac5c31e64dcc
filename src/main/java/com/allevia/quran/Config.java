/*
 * Holds a static array with a single XFile entry built from fixed values.
 */
package com.allevia.quran;

public class Config {


    public static final XFile[] xAPKS = {
            new XFile(
                    true,
                    2,
                    96607385L
            ),
    };
}
