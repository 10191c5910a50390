package jp.priritor.asat.utils;

/**
 * Joins a base URL and the builder's parameters into the request URL.
 */
public class UrlBuilderCrypto {

    private final String mBaseUrl;
    private final QueryParameterBuilder mBuilder;

    public UrlBuilderCrypto(String baseUrl, QueryParameterBuilder builder) {
        mBaseUrl = baseUrl;
        mBuilder = builder;
    }

    public String build() {
        return mBaseUrl + "?" + mBuilder.build();
    }
}
