package com.zenvilor.micro.service;

import com.zenvilor.micro.util.Storable;

public class XLexService extends RemoteService implements Storable {
    public XLexService() {
        super("");
    }

    public XLexService(String name) {
        super(name);

        dirty = true;
    }

    /* blocking */
    public String searchRemote(String nmc, String nbe,
            String search_term, String language, int startInd, int endInd) {
        return (String) client.call("XLex.search",
                new Object[] { nmc, nbe, search_term, language,
                        new Integer(startInd), new Integer(endInd) });
    }

    public void search(String term, String language, int startInd,
            int endInd, ResultCallback callback, Object ctx) {
        callAsync("search", new Object[] { account.getNumber(),
                account.getPassword(), term, language, new Integer(startInd),
                new Integer(endInd) }, callback, ctx);
    }

    public void lookup(String term, String textOption,
            String language, boolean extendedEntry,
            boolean includeNonCommercial, ResultCallback callback,
            Object ctx, boolean translate) {
        callAsync("lookup", new Object[] { account.getNumber(),
                account.getHandle(), account.getPassword(), term,
                textOption, language,
                extendedEntry ? new Boolean(true) : new Boolean(false),
                includeNonCommercial ? new Boolean(true) : new Boolean(false),
                translate ? new Boolean(true) : new Boolean(false) }, callback, ctx);
    }

    public String getServiceName() {
        return "com.zenvilor.micro.xlive.XLexService";
    }

    public Object invoke(String method, Object[] parameter) {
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
        return (String) client.call("XLex.lookup", new Object[] {
                nmc, nbe, p_h, word, language, textOption,
                extendedEntry ? new Boolean(true) : new Boolean(false),
                includeNonCommercial ? new Boolean(true) : new Boolean(false),
                translate ? new Boolean(true) : new Boolean(false) });
    }
}
