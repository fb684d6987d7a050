/*
 * Empty class whose main method does nothing when run.
 */
package com.rs;

import java.io.IOException;

public class test {

	public test() {
	}

	public static void main(String[] args) throws IOException {

	}

}
