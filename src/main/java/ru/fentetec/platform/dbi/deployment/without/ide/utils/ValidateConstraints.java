package ru.fentetec.platform.dbi.deployment.without.ide.utils;

/**
 * Kinds of constraints that -validate-constraints makes valid at once.
 */
public enum ValidateConstraints {
  ALL, FK, CHECK
}
