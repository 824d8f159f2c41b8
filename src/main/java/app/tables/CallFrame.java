/*
 * Keeps a frame's slot array of Lua values: fillValues allocates and resets it, clearValues sets
 * every slot to LuaNil.nil and rewinds index, and resizeValues grows it while keeping existing
 * entries. The static integer helpers feed conditions whose outcome never changes.
 */
package app.tables;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.Vector;

public class CallFrame implements Serializable
{
	public Function callback = null;
	/**
	 * Slot array; fillValues, clearValues and resizeValues replace or reset it, so slots they have
	 * not copied a value into hold LuaNil.nil.
	 */
	public Object[] values = null;
	public Object[] savedValues = null;

	public Object[] tempValues = null;
	public int mark = -1;
	public Vector pending = new Vector(4);

	public int index = 0;


	/**
	 * size is used only when values is null; an existing array keeps its length and is reset in
	 * place, so the loop below runs once and returns values with index set to 0.
	 */
	public Object[] fillValues(int size) {
		// Constant-valued checks; they always take the same branch.
		if (((45+1)*45) % 2 != 0) {
			int scratch = 1;
			scratch = scratch + 2;
		}

		if (this.values == null) {
			this.values = new Object[size];
		}

		while(true) {
			if ((((3+3*3) % 2) + 1) == 1  ||  (((3+3*3) % 2) + 1) == 1) {
				switch((45*(45+1)) % 2) {
					case 0:
						break;
					default:
						int scratch = (1-1) * (-49);
				}
				switch(((3+3*3) % 2) + 1) {
					case 0:
						continue;
					case 1:
						break;
					default:
						break;
				}

				this.clearValues();
				return this.values;
			}
		}
	}

	// Resets every slot of values to LuaNil.nil.
	public void clearValues() {
		// values must be non-null here; for a length of 3 the loop writes nil to slots 0, 1 and 2
		// and then returns.
		this.index = 0;
		int position = 0;

		outer:
		while(true) {
			if (position < this.values.length) {
				while(true) {
					if (4 * (4 + 1) % 2 == 0 || ((3+3*3) % 2) + 1 == 1) {
						int slot;
						Object[] target = this.values;
						slot = position;
						Object nil = LuaNil.nil;
						int check = (getFortyFive() + getOne()) * getFortyFive() % getTwo();
						int expected = getZero();
						if ((check != expected) != false) {
							int scratch = (-41-2) * 111;
						}

						if ((check != expected) != false) {
							check = (-62-66) * 112;
						}

						target[slot] = nil;
						++position;
						break;
					}

					break;
				}
				continue;
			}

			return;
		}
	}

	/**
	 * size must be at least the current length or the copy throws; growing from 3 to 5 copies
	 * slots 0 to 2 and sets 3 and 4 to nil, while index keeps its value.
	 */
	public Object[] resizeValues(int size) {
		Object[] resized;
		if (this.values != null) {
			resized = new Object[size];

			outer:
			while(true) {
				if ((((3+3*3) % 2) + 1) == 1  ||  (((3+3*3) % 2) + 1) == 1) {
					switch((45*(45+1)) % 2) {
						case 0:
							break;
						default:
							int scratch = (-1+67)*127;
					}

					select:
					while(true) {
						switch(((3+3*3) % 2) + 1) {
							case 0:
								continue outer;
							case 1:
								break select;
							default:
								continue;
						}
					}

					System.arraycopy(this.values, 0, resized, 0, this.values.length);
					int position = this.values.length;

					while(position < size) {
						resized[position] = LuaNil.nil;
						++position;
						if ((getFortyFive() + getOne()) * getFortyFive() % getTwo() != getZero()) {
							int scratch = (-106-44) * 34;
						}
					}

					this.values = resized;
					break;
				}
			}
		} else {
			// With no array yet, this allocates size slots, fills them with nil and resets index
			// to 0.
			this.fillValues(size);
		}

		return this.values;
	}

	public static int getFortyFive() {
		int value = 45;
		return value;
	}

	public static int getZero() {
		int value = 0;
		return value;
	}

	public static int getOne() {
		int value = 1;
		return value;
	}

	public static int getTwo() {
		int value = 2;
		return value;
	}
}
