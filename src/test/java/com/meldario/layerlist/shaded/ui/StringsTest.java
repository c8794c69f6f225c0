/*
 * Checks how Strings looks up translated texts: filling arguments into slots, dropping formatting
 * codes, and raw lookup with a fallback.
 */
package com.meldario.layerlist.shaded.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// Texts come from src/test/resources/assets/layerlist_test/lang/en_us.json.
class StringsTest {

    @Test
    void shortKeyArgumentsFillTheSlotsInOrder() {
        assertEquals("A before 3", Strings.t("test.pair", "A", 3));
    }

    @Test
    void formattingCodesAreDroppedAndArgumentsKept() {
        assertEquals("Warn: x", Strings.t("test.coloured", "x"));
        assertEquals("Stone", Strings.plain("layerlist.test.plain"));
    }

    @Test
    void rawKeepsThePresentTextAsWritten() {
        assertEquals("\u00a77Sto\u00a7lne", Strings.raw("layerlist.test.plain", "fallback"));
    }

    @Test
    void rawFallsBackWhenTheKeyIsAbsent() {
        assertEquals("fallback", Strings.raw("layerlist.test.absent", "fallback"));
    }
}
