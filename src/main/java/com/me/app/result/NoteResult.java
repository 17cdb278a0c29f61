/*
 * Result type that adds a notes list of Note objects.
 */
package com.me.app.result;

import com.me.app.model.Note;

import java.util.List;

public class NoteResult extends MobileResult {

	private List<Note> notes;

	public List<Note> getNotes() {
		return notes;
	}
}
