/*
 * Describes one packet body field by a type code and a byte size, and builds arrays of these from
 * compact int code lists.
 */
package common.Data.Network;

public class FieldSpec {
	public int type;
	public int size;

	public FieldSpec(short type, int size) {
		this.type = type;
		this.size = size;
	}

	/**
	 * 설정된 code인 경우에는 type 변경
	 */
	static public void setType(FieldSpec[] specs, int newType, int... codes) {
		// Codes at or beyond specs.length are skipped; e.g. setType(specs, 5, 0, 9) on three specs
		// changes only specs[0].
		if (specs == null || codes == null) {
			return;
		}

		for (int i = 0; i < codes.length; i++) {
			if (codes[i] < specs.length) {
				specs[codes[i]].type = newType;
			}
		}
	}

	// negative codes select fixed-size types (-100: variable length); other codes are field sizes
	static public FieldSpec[] fromCodes(short type, int... codes) {
		if (codes == null) {
			return null;
		}

		FieldSpec[] specs = new FieldSpec[codes.length];

		for (int i = 0; i < codes.length; i++) {
			int code = codes[i];
			if (code == -2) {
				specs[i] = new FieldSpec((short) 11, 2);
			} else if (code == -4) {
				specs[i] = new FieldSpec((short) 12, 4);
			} else if (code == -5) {
				specs[i] = new FieldSpec((short) 14, 4);
			} else if (code == -8) {
				specs[i] = new FieldSpec((short) 13, 8);
			} else if (code == -9) {
				specs[i] = new FieldSpec((short) 15, 8);
			} else if (code == -100) {
				specs[i] = new FieldSpec((short) 21, -1);
			} else {
				// Any other code keeps the given type, with the code as the size; e.g.
				// fromCodes((short) 1, 10, -4) yields {1, 10} and {12, 4}.
				specs[i] = new FieldSpec(type, code);
			}
		}

		return specs;
	}

	/**
	 * Only the -100 code in fromCodes produces size -1.
	 */
	public boolean isVariableLength() {
		return (size == -1);
	}
}
