/*
 * Declares an empty class with no fields or methods.
 */
package com.selvidex.belgium;

public class Todo {
}
