/*
 * STAND-IN: this class stands in for the online card-payment gateway, which cannot be had here.
 * It takes no money and talks to nobody. It answers "not paid" unless a test has called
 * setAnswerPaid(true) itself.
 */
package billing;

public final class CardPayment
{
	private static volatile boolean answerPaid = false;

	private CardPayment()
	{
	}

	/**
	 * Asks for the card payment of an order; true when it was paid.
	 */
	public static boolean pay(String orderId, String amount)
	{
		return answerPaid;
	}

	/**
	 * For tests only: makes pay() answer paid (true) or not paid (false, the default).
	 */
	public static void setAnswerPaid(boolean paid)
	{
		answerPaid = paid;
	}
}
