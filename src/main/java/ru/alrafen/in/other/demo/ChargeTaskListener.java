/*
 * Callback for a card payment task: one success overload receives the authorization result, the
 * other the confirmation result, and error receives the base response.
 */
package ru.alrafen.in.other.demo;

import ru.alrafen.in.other.demo.business.domain.model.CardBaseResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthConfirmResponse;
import ru.alrafen.in.other.demo.business.domain.model.billing.CardsAuthResponse;

public interface ChargeTaskListener {

  void success(CardsAuthResponse response);

  void success(CardsAuthConfirmResponse response);

  void error(CardBaseResponse response);
}
