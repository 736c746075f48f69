/*
 * Declares one method that injects dependencies into a given PfApplication.
 */
package ru.fenvalin.pf;

public interface PfApplication_GeneratedInjector {
  void injectPfApplication(PfApplication pfApplication);
}
