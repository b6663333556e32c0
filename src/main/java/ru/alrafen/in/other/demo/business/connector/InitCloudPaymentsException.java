/*
 * Checked exception whose fixed message says the payment session must be initialized first.
 */
package ru.alrafen.in.other.demo.business.connector;

public class InitCloudPaymentsException extends Exception {

  public InitCloudPaymentsException() {
    super("For get started you need to init CloudPaymentsSession");
  }
}
