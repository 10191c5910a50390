package jp.priritor.asat.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the query parameters of a request in the order they are added.
 */
public class QueryParameterBuilder {

    private final Map<String, String> mParams = new LinkedHashMap<>();

    public QueryParameterBuilder(Map<String, String> defParams) {
        if (defParams != null) {
            mParams.putAll(defParams);
        }
    }

    /**
     * A null value is left out, so contains stays false for it.
     */
    public QueryParameterBuilder addQueryParameterWithEncode(String key, Object value) {
        if (value != null) {
            try {
                mParams.put(key, URLEncoder.encode(String.valueOf(value), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return this;
    }

    public boolean contains(String key) {
        return mParams.containsKey(key);
    }

    /**
     * @return key=value pairs joined by '&'
     */
    public String build() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(param.getKey()).append('=').append(param.getValue());
        }
        return query.toString();
    }
}
