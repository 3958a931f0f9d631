package com.renletro.message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** 读卡器与服务器共用的帧: 类型, 字段数, 各字段的键与值 */
public class Message2 {
	private byte type;
	private final Map<String, String> fields = new LinkedHashMap<>();

	public void setType(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}

	public void put(String key, Object value) {
		fields.put(key, String.valueOf(value));
	}

	public String get(String key) {
		return fields.get(key);
	}

	public boolean isEmpty() {
		return fields.isEmpty();
	}

	public void write(OutputStream out) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte(type);
		data.writeInt(fields.size());
		for (Map.Entry<String, String> field : fields.entrySet()) {
			data.writeUTF(field.getKey());
			data.writeUTF(field.getValue());
		}
		data.flush();
	}

	public static Message2 read(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		Message2 m = new Message2();
		m.setType(data.readByte());
		for (int n = data.readInt(); n > 0; n--) {
			m.put(data.readUTF(), data.readUTF());
		}
		return m;
	}
}
