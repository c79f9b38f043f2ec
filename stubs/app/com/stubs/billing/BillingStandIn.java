/*
 * STAND-IN for the campus billing (payment) service, which cannot be reached here.
 * Every payment answers "unpaid"; only a test's own call to setPaidForTest(true) makes it answer "paid".
 * Nothing in the app calls setPaidForTest.
 */
package com.stubs.billing;

public class BillingStandIn {

    private static volatile boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    // true = 支付成功, false = 未支付
    public static boolean pay(String orderNum, double money, String tool) {
        return paidForTest;
    }
}
