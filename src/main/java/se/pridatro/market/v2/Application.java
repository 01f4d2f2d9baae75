package se.pridatro.market.v2;

/**
 * The store application that a product, such as SnakebyteApplication, builds on.
 */
public class Application extends BaseApplication {
}
