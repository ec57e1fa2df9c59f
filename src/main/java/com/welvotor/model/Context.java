/*
 * Keeps a map from index-free element paths to list indexes and uses it to fill the indexes into
 * other paths. A path such as "/db/platform/box[2]/localExt[5]" is split into entries, so the
 * model can later turn a generic path into one that points at a particular box and extension. The
 * object also carries the DataManager and the owning ConfigurationDb, which model classes use to
 * reach other sections.
 */
package com.welvotor.model;

import com.welvotor.data.DataManager;
import com.welvotor.data.impl.SystemDataManagerImpl;

import java.util.HashMap;
import java.util.Map;

public class Context implements Cloneable {
    /**
     * Keys are cumulative paths with brackets removed, for example "/db/platform/box" maps to 2
     * and "/db/platform/box/localExt" maps to 5.
     */
    private final Map<String, Integer> context;
    private final DataManager dataManager;
    private final ConfigurationDb db;
    
    public Context(DataManager dataManager, ConfigurationDb db) {
        context = new HashMap<String, Integer>();
        this.db = db;
        this.dataManager = dataManager;
    }

    public Context(String path, DataManager dataManager, ConfigurationDb db) {
        context = new HashMap<String, Integer>();
        this.db = db;
        this.dataManager = dataManager;
        buildContext(path);
    }
    
    public boolean isLiveSystem() {
        return dataManager instanceof SystemDataManagerImpl;
    }
    
    /**
     * Short-circuit keeps the proxy from being looked up at all unless the data manager is the
     * live system one.
     */
    public boolean hasActiveProxyBox() {
        return isLiveSystem() && getDb().getSystem().getIpConfig().getProxy().isActive();
    }

    public void addContext(String key, Integer value) {
        context.put(key, value);
    }

    public void remoteContext(String key, Integer value) {
        context.put(key, value);
    }

    /**
     * Returns a copy, so callers cannot change this context through the returned map.
     */
    public Map<String, Integer> getContext() {
        return new HashMap<String, Integer>(context);
    }

    public Integer getContext(String key) {
        return context.get(key);
    }

    public void updateContext(Context context) {
        this.context.putAll(context.context);
    }

    public void updateContext(Map<String, Integer> context) {
        this.context.putAll(context);
    }
    
    public DataManager getDataManager() {
        return dataManager;
    }
    
    public ConfigurationDb getDb() {
        return db;
    }

    public void setPath(String path) {
        buildContext(path);
    }

    /**
     * Clears first so indexes from a previous path do not survive. Each segment extends
     * pathToEntry even when it has no brackets, and a bad bracket (non-number, or "[" without "]")
     * is swallowed per segment, so later segments still get their own entries.
     */
    private void buildContext(String path) {
        context.clear();

        String[] split = path.split("/");
        String pathToEntry = "";

        for (String str : split) {
            try {
                if (!"".equals(str)) {
                    int first = str.indexOf("[");
                    int last = str.indexOf("]");
                    String entry = str;

                    if (first != -1) {
                        entry = str.substring(0, first);
                    }

                    pathToEntry = pathToEntry + "/" + entry;

                    if (first != -1) {
                        Integer ctx = Integer.parseInt(str.substring(first + 1, last));
                        context.put(pathToEntry, ctx);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the path segment by segment; a stored index for that cumulative path wins over one
     * written in the input. With {"/db/platform/box":2}, "/db/platform/box/localExt[0]/name"
     * becomes "/db/platform/box[2]/localExt[0]/name". Indexes pass through Integer.parseInt, so
     * "[07]" comes out as "[7]", and unlike buildContext a malformed bracket here throws.
     */
    public String applyContext(String path) {
        String[] split = path.split("/");
        String ctxPath = "";
        String newPath = "";

        for (String str : split) {
            if (!"".equals(str)) {
                int first = str.indexOf("[");
                int last = str.indexOf("]");
                String entry = str;

                if (first != -1) {
                    entry = str.substring(0, first);
                }

                ctxPath = ctxPath + "/" + entry;

                newPath = newPath + "/" + entry;

                if (context.containsKey(ctxPath)) {
                    Integer ctx = context.get(ctxPath);
                    newPath = newPath + "[" + ctx + "]";
                } else if (first != -1) {
                    Integer ctx = Integer.parseInt(str.substring(first + 1, last));
                    newPath = newPath + "[" + ctx + "]";
                }
            }
        }

        return newPath;
    }

    /**
     * Makes a new Context and copies the index map, so the copy's indexes can change independently
     * while the data manager and database stay shared.
     */
    @Override
    public Context clone() throws CloneNotSupportedException {
        Context clone = new Context(dataManager, db);
        clone.context.putAll(context);
        return clone;
    }
}
