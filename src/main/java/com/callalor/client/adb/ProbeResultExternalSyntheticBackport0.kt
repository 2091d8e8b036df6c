/*
 * An internal class with no members; its private constructor blocks instantiation.
 */
package com.callalor.client.adb

internal class ProbeResultExternalSyntheticBackport0 private constructor()
