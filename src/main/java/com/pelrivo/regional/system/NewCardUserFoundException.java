/*
 * Checked exception that only passes a message string to its superclass.
 */
package com.pelrivo.regional.system;

public class NewCardUserFoundException extends Exception
{
  public NewCardUserFoundException(String message) {
    super(message);
  }
}
