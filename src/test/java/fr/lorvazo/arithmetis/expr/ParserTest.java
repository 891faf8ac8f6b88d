/*
 * Checks Parser.parse(...).value() on multi-digit numbers and on a sign that starts a term or
 * follows + or - (12-+5 gives 12 - 5 = 7). It also checks that empty text, a dangling operator, a
 * lone operator and an unknown character each throw IllegalArgumentException.
 */
package fr.lorvazo.arithmetis.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ParserTest {

	@Test
	public void readsNumbersOfSeveralDigitsAndSignedTerms() {
		assertEquals(12, Parser.parse("12").value());
		assertEquals(-3, Parser.parse("-3").value());
		assertEquals(-1, Parser.parse("1+-2").value());
		assertEquals(7, Parser.parse("12-+5").value());
	}

	@Test
	public void malformedTextThrows() {
		for (String text : new String[]{"", "1+", "+", "?", "1?2"}) {
			// Each input text is also the failure message, so a failing case names its input.
			assertThrows(text, IllegalArgumentException.class, () -> Parser.parse(text).value());
		}
	}
}
