/*
 * Declares a type that is both a raw List and an app.item.Item.
 */
package app.collect;

import java.util.List;

public interface ItemCollection extends List, app.item.Item {
}
