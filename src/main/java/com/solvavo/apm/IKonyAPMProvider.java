package com.solvavo.apm;

/**
 * A provider of performance (APM) data that registers with KonyAPM (registerListener); KonyAPM only
 * keeps the registered providers.
 */
public interface IKonyAPMProvider {
}
