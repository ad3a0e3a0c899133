package com.zenvilor.micro.service;

import unnamed.Storable;
import unnamed.SyncItem;

public class XLexService extends SyncItem implements Storable {
    public XLexService() {
        super("");
    }

    private boolean dirty;

    public XLexService(String name) {
        super(name);

        dirty = true;
    }

    /* blocking */
    public String searchRemote(String nmc, String nbe,
            String search_term, String language, int startInd, int endInd) {
        return (String) identity.call("XLex.search",
                new Object[] { nmc, nbe, search_term, language,
                        new Integer(startInd), new Integer(endInd) });
    }

    public void listHeadwords(String term, String language, int startInd,
            int endInd, ResultCallback callback, Object ctx) {
        invokeAsync("search", new Object[] { settings.getText(),
                settings.getUrl(), term, language, new Integer(startInd),
                new Integer(endInd) }, callback, ctx);
    }

    public void lookup(String term, String textOption,
            String language, boolean extendedEntry,
            boolean includeNonCommercial, ResultCallback callback,
            Object ctx, boolean translate) {
        invokeAsync("lookup", new Object[] { settings.getText(),
                settings.getIcon(), settings.getUrl(), term,
                textOption, language,
                extendedEntry ? new Boolean(true) : new Boolean(false),
                includeNonCommercial ? new Boolean(true) : new Boolean(false),
                translate ? new Boolean(true) : new Boolean(false) }, callback, ctx);
    }

    public String getClassName() {
        return "com.zenvilor.micro.xlive.XLexService";
    }

    public Object invokeRemote(String method, Object[] parameter) {
        if ("search".equals(method)) {
            return searchRemote((String) parameter[0],
                    (String) parameter[1], (String) parameter[2],
                    (String) parameter[3], ((Integer) parameter[4])
                            .intValue(), ((Integer) parameter[5]).intValue());
        } else if ("lookup".equals(method)) {
            return lookupRemote((String) parameter[0],
                    (String) parameter[1], (String) parameter[2],
                    (String) parameter[3], (String) parameter[4],
                    (String) parameter[5],
                    ((Boolean) parameter[6]).booleanValue(),
                    ((Boolean) parameter[7]).booleanValue(),
                    ((Boolean) parameter[8]).booleanValue());
        } else {
            throw new RuntimeException(method + " is unknown");
        }
    }

    /* blocking */
    public String lookupRemote(String nmc, String nbe, String p_h,
            String word, String language, String textOption,
            boolean extendedEntry, boolean includeNonCommercial,
            boolean translate) {
        return (String) identity.call("XLex.lookup", new Object[] {
                nmc, nbe, p_h, word, language, textOption,
                extendedEntry ? new Boolean(true) : new Boolean(false),
                includeNonCommercial ? new Boolean(true) : new Boolean(false),
                translate ? new Boolean(true) : new Boolean(false) });
    }
}
