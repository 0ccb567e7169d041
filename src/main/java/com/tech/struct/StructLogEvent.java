package com.tech.struct;

/**
 * The panel's event log; StructSingleLog is one entry of it.
 */
public class StructLogEvent {
    public static class StructSingleLog {
    }
}
