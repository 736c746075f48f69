/*
 * Empty final class with no fields, constructors or methods declared.
 */
package ru.fenvalin.pf;

public final class PfApplication_ComponentTreeDeps {
}
