package ni.ipmilib.utils;

// Stand-in for the IPMI library's reply payload: the data bytes after the completion code.
public class IpmiPayloadResponse {
	private final byte[] data;

	public IpmiPayloadResponse(byte[] data) {
		this.data = data;
	}

	public byte[] getAddData() {
		return data;
	}

	public int getAddDataLength() {
		return data.length;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (byte b : data)
			text.append(String.format("%02X ", b));
		return text.toString().trim();
	}
}
