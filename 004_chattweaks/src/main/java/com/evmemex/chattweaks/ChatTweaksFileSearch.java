/*
 * Counts how often each line appears in a plain-text log. find reads the file into set, keyed by
 * the lowercased line; getTop returns a key with the highest count, and getSetInt gives that key's
 * count.
 */
package com.evmemex.chattweaks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class ChatTweaksFileSearch {

    public HashMap<String, Integer> set = new HashMap<String, Integer>();

    public HashMap<String, Integer> getSet() {
        return set;
    }

    public Integer getSetInt(String s) {
        return set.get(s);
    }

    /**
     * On a tie, the order of the HashMap decides which tied key is returned.
     */
    public String getTop(int... top) {
        int maxV = Collections.max(set.values());
        for (Map.Entry<String, Integer> e : set.entrySet()) {
            if (e.getValue() == maxV) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Lowercasing merges case variants: lines "", "Fun", "fun", "mc" give {fun=2, mc=1}. An empty
     * file makes ready() false, so it is logged as an error and the counter stays empty.
     */
    public void find(File file) {
        set.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            if (!reader.ready()) {
                throw new IOException();
            }
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                if (set.containsKey(line)) {
                    int i = set.get(line);
                    i++;
                    set.put(line, i);
                } else if (!line.isEmpty()) { // A log's blank first line is no entry.
                    set.put(line, 1);
                }
            }
            reader.close();
        } catch (Exception e) {
            Bukkit.getLogger().log(Level.SEVERE, "[ChatTweaks] Cannot retrieve hashtags! Error: " + e);
        }
    }
}
