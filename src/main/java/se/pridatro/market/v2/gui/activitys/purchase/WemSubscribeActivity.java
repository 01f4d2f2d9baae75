package se.pridatro.market.v2.gui.activitys.purchase;

/**
 * The subscription screen: the club's payment page (web or SMS); WemSubscribeActivityModule's
 * manager does its work. Ends with result 2 when the subscription is verified, 3 on an error.
 */
public class WemSubscribeActivity extends PurchaseActivity {
}
