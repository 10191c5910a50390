package jp.priritor.asat.domain;

/**
 * The kind of request a response belongs to.
 */
public enum Function {
    track,
    event,
    referrer
}
