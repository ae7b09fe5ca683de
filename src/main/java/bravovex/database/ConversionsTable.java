/*
 * Keeps a per-character conversion table for the char_conversion flag. A zero entry means the
 * character maps to itself. The table registers itself with the Database as an observer, both when
 * constructed and after deserialization. The Database notifies it of changes, and the table tracks
 * whether the flag is on. getConversions() hides the table while the flag is off, whereas
 * convert() always applies it.
 */
package bravovex.database;

import java.io.ObjectStreamException;
import java.util.Observable;
import java.util.Observer;

/**
 * The character conversion table. It observes the Database only to find out
 * when the char_conversion flag is turned on and off.
 */
public final class ConversionsTable implements Observer, Savable {
	ConversionsTable() {
		Database.getInstance().addObserver(this);
	}
	public char[] getConversions() {
		if (conversionsOn)
			return conversions;
		return new char[0];
	}
	public char convert(char c) {
		if (c < conversions.length) {
			char conversion = conversions[c];
			if (conversion == 0)
				return c;
			return conversion;
		} else
			return c;
	}
	public void setConversion(char c, char conversion) {
		// A self-mapping beyond the table needs no entry, so the table is not grown for it.
		if (c == conversion && c >= conversions.length)
			return;
		if (c >= conversions.length) {
			char[] oldConversions = conversions;
			// Grows to the next multiple of 256 above c. For example, c = 300 gives 256 * (556 /
			// 256) = 512 entries.
			conversions =
					new char[CONVERSIONS_EXTEND_MULTIPLE *
							(((int)c + CONVERSIONS_EXTEND_MULTIPLE) /
									CONVERSIONS_EXTEND_MULTIPLE)];
			for (int i = 0; i < conversions.length; ++i)
				if (i < oldConversions.length)
					conversions[i] = oldConversions[i];
				else
					conversions[i] = 0;
		}
		if (c != conversion)
			conversions[c] = conversion;
		else
			conversions[c] = 0;
		Database.getInstance().constituentPartChanged();
	}
	@Override public void update(Observable observable, Object o) {
		boolean oldConversionsOn = conversionsOn;
		conversionsOn = Flags.FlagName.CHAR_CONVERSION.isOn();
		// Notifying only on a real change stops recursion, because constituentPartChanged notifies
		// this same observer again.
		if (oldConversionsOn != conversionsOn)
			Database.getInstance().constituentPartChanged();
	}
	Object readResolve() throws ObjectStreamException {
		// Deserialization skips the constructor, so the table must register itself here.
		Database.getInstance().addObserver(this);
		return this;
	}
	private static int CONVERSIONS_EXTEND_MULTIPLE = 256;
	static final long serialVersionUID = 2L;
	private char[] conversions = new char[0];
	private boolean conversionsOn = Flags.FlagName.CHAR_CONVERSION.isOn();
}
