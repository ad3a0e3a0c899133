/*
 * Stores one attribute whose setValue converts the incoming object by its numeric type, and whose
 * getters cast the stored object back, so each getter works only after the matching conversion.
 */
package app.wbxml;

public final class WbxmlAttribute {
	public int type;
	public String name;
	private Object value;
	protected int id;

	public final void setValue(final Object object) {
		Object obj = object;
		// Exact "True" or "False" becomes a Boolean under type 4, and type 2 text must parse as an
		// int.
		switch (type) {
		case 1:
			String s = (String) obj;
			if (s.equals("False")) {
				type = 4;
				value = new Boolean(false);
				return;
			}
			if (s.equals("True")) {
				type = 4;
				value = new Boolean(true);
				return;
			}
			value = object;
			return;

		case 2:
			int i = Integer.parseInt((String) object);
			obj = new Integer(i);
			break;

		case 3:
			obj = object;
			break;
			
		default:
			type = 1;
			value = object;
			System.out.println("Attribute type doesn't support: call Dana");
			return;
		}
		value = obj;
	}

	public final int getId() {
		return id;
	}

	public final int getIntValue() {
		return ((Integer) value).intValue();
	}

	public final boolean getBooleanValue() {
		return ((Boolean) value).booleanValue();
	}
}
