/*
 * Payment API base URL plus mutable static credentials, empty until assigned.
 */
package ru.alrafen.in.other.demo.business;

public class CardConstants {
  public static final String BASE_URL = "https://api.cloudpayments.ru/";
  public static String publicId = "";
  public static String passApi = "";
}
