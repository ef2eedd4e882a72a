package com.obvorix.inapphelper_version3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.OutputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenericStoreItemManagerTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	// the catalogue is static, shared with every other manager in this JVM
	@After
	public void forgetCatalogue() throws Exception {
		Field itemMap = GenericStoreItemManager.class.getDeclaredField("itemMap");
		itemMap.setAccessible(true);
		itemMap.set(null, null);
	}

	@Test
	public void loadsTheLocalProductsFileIntoItems() throws Exception {
		forgetCatalogue();
		OutputStream out = mContext.openFileOutput("Products.json", Context.MODE_PRIVATE);
		out.write(("{\"products\":[{\"sku\":\"gold\",\"price\":\"$1.99\",\"name\":\"Gold\",\"description\":\"Shiny\","
				+ "\"quantity\":3,\"isvisible\":true,\"type\":0},{\"sku\":\"vip\",\"type\":1},{\"sku\":\"club\",\"type\":2}]}").getBytes());
		out.close();

		GenericStoreItemManager manager = new GenericStoreItemManager(mContext) {
			public String getId() {
				return "key";
			}
			public GenericStoreItem getStoreItem(JSONObject json) {
				GenericStoreItem item = new GenericStoreItem() {
					public void provisionPurchase(Context context) {
					}
				};
				try {
					item.initProductFromJSON(json);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
				return item;
			}
			public GenericStoreItem getStoreItem(String sku) {
				return getCachedStoreItem(sku);
			}
			public void provisionPurchase(GenericStoreItem storeItem) {
			}
		};

		assertEquals(3, manager.getAllStoreProducts().size());
		GenericStoreItem gold = manager.getStoreItem("gold");
		assertEquals("$1.99", gold.getPrice());
		assertEquals("Gold", gold.getName());
		assertEquals("Shiny", gold.getDescription());
		assertEquals(3, gold.getQuantity());
		assertTrue(gold.isVisible());
		assertEquals(GenericStoreItem.STORE_ITEM_ITEM.Unmanaged, gold.getProductType());
		assertFalse(manager.getStoreItem("vip").isVisible());
		assertEquals(GenericStoreItem.STORE_ITEM_ITEM.Managed, manager.getStoreItem("vip").getProductType());
		assertEquals(GenericStoreItem.STORE_ITEM_ITEM.Subscription, manager.getStoreItem("club").getProductType());
	}
}
