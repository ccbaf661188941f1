package edu.evmenex.lib.model;

/**
 * A book found in the catalogue: its name, and the rest of its record (author, press, year and
 * call number).
 */
public class Book {
	private final String name;
	private final String press;

	public Book(String name, String press) {
		this.name = name;
		this.press = press;
	}

	public String getName() {
		return name;
	}

	public String getPress() {
		return press;
	}
}
