package com.bririren.oohelper.example;

import com.bririren.oohelper.OoException;
import com.bririren.oohelper.OoHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JTable;

/**
 * Example caller: reads a CSV file (first line the column names) into a JTable and exports it
 * to a new Calc sheet.<br>
 * Arguments: csvFile reporter reportTime title
 */
public class CsvExport {

	public static void main(String[] args) throws Exception {
		final List<String> lines = Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8);
		final Object[][] rows = new Object[lines.size() - 1][];
		for (int i = 1; i < lines.size(); i++) {
			rows[i - 1] = lines.get(i).split(",", -1);
		}
		final JTable table = new JTable(rows, lines.get(0).split(",", -1));
		try {
			new OoHelper(args[1], args[2], args[3]).ooExport(table);
		} catch (OoException e) {
			System.out.println(e.getOoExceptionID() + ": " + e.getOoExceptionMsg());
		}
		// The UNO bridge keeps the JVM alive; the office stays open on the sheet.
		System.exit(0);
	}
}
