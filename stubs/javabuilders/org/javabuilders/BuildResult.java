/*
 * Stand-in for the javabuilders library, which no registry here serves: what
 * SwingJavaBuilder.build(object) hands back. This project's callers only keep it.
 */
package org.javabuilders;

public class BuildResult {
}
