package com.valvira.panqq;

import android.content.Context;

import com.valvira.panqq.list.bean.Address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the address (province/city) list from a JSON array asset such as area.json.
 */
public class AssetJsonLoader {

	// asset: [{"Id":1,"name":"...","type":0}, ...]; type 0 = province, otherwise the Id of the province
	public static List<Address> loadAddressList(Context context, String fileName) {
		List<Address> addresses = new ArrayList<Address>();
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			JSONArray array = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Address address = new Address();
				address.Id = item.getInt("Id");
				address.name = item.getString("name");
				address.type = item.getInt("type");
				addresses.add(address);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addresses;
	}
}
