package ru.fentetec.platform.dbi.deployment.without.ide.postgresql;

/**
 * Holder of a column element's default reference column; nothing reads it yet.
 */
public class DefaultColumnInfo {
}
