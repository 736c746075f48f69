/*
 * Declares one method that injects dependencies into a given MainActivity.
 */
package ru.fenvalin.pf;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
