/*
 * Drives OoHelper.ooExport against a live office and checks the sheets it creates. The helper
 * opens its own UNO connection through desktop() to find the exported documents, while export runs
 * a polling thread that reads and closes the modal dialog so that ooExport can return. Each export
 * test uses a different title so its document can be found by the name of its first sheet. When
 * all tests are done, endOffice closes every open document and shuts the office down.
 */
package com.bririren.oohelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.star.awt.XControl;
import com.sun.star.awt.XDialog;
import com.sun.star.beans.XMultiPropertySet;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.comp.helper.BootstrapException;
import com.sun.star.container.XEnumeration;
import com.sun.star.container.XNamed;
import com.sun.star.frame.XDesktop;
import com.sun.star.frame.XModel;
import com.sun.star.sheet.XCellRangeData;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheetView;
import com.sun.star.uno.AnyConverter;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.Test;

public class OoHelperTest {

	/** The office that ooExport started, reached over a connection of the test's own. */
	private static XDesktop desktop() throws Exception {
		// Each call opens a new connection to the office. In endOffice a BootstrapException from
		// here is taken to mean that no office is running.
		final XComponentContext context = Bootstrap.bootstrap();
		return UnoRuntime.queryInterface(XDesktop.class, context.getServiceManager()
				.createInstanceWithContext("com.sun.star.frame.Desktop", context));
	}

	/**
	 * The range is given in A1 notation, so "A1:B3" returns three rows of two cells each.
	 */
	private static Object[][] data(XSpreadsheet sheet, String range) throws Exception {
		return UnoRuntime.queryInterface(XCellRangeData.class, sheet.getCellRangeByName(range))
				.getDataArray();
	}

	@AfterClass
	public static void endOffice() throws Exception {
		try {
			final XDesktop desktop = desktop();
			// a modified document would ask whether to save it, and terminate would wait
			final XEnumeration documents = desktop.getComponents().createEnumeration();
			while (documents.hasMoreElements()) {
				UnoRuntime.queryInterface(XCloseable.class, documents.nextElement()).close(true);
			}
			desktop.terminate();
		} catch (BootstrapException e) {
			// no office was found, so none was started
		}
	}

	/**
	 * ooExport shows the dialog and returns when it closes: end it until then. Closing it resizes
	 * the model, so its properties are read, and returned, while it is shown.
	 */
	private static Object[] export(final OoHelper helper, JTable table) throws Exception {
		// A one-element array lets the anonymous thread hand its result back, because a captured
		// local variable must be final.
		final Object[][] shown = new Object[1][];
		final Thread closer = new Thread() {
			public void run() {
				while (!isInterrupted()) {
					// The field is polled every 200 ms from this thread; a control with a peer is
					// taken to be on screen.
					final XControl control = helper.m_xDialogControl;
					if (control != null && control.getPeer() != null) {
						// The properties are read only the first time the dialog is seen, before
						// endExecute closes it and the model changes size.
						if (shown[0] == null) {
							shown[0] = UnoRuntime.queryInterface(XMultiPropertySet.class, control.getModel())
									.getPropertyValues(new String[] { "Height", "Name", "Title", "Width" });
						}
						// Ending the modal execution makes ooExport return on the test thread.
						UnoRuntime.queryInterface(XDialog.class, control).endExecute();
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		// As a daemon thread the poller can never keep the JVM alive on its own.
		closer.setDaemon(true);
		closer.start();
		try {
			helper.ooExport(table);
		} finally {
			// Interrupting and then joining makes sure the poller has stopped before shown[0] is
			// read, so it cannot close a dialog from a later export.
			closer.interrupt();
			closer.join();
		}
		return shown[0];
	}

	/** The active sheet of the exported document whose first sheet is named title. */
	private static XSpreadsheet exportedSheet(String title) throws Exception {
		final XEnumeration documents = desktop().getComponents().createEnumeration();
		while (documents.hasMoreElements()) {
			final XModel document = UnoRuntime.queryInterface(XModel.class, documents.nextElement());
			// Documents are matched on the name of their first sheet, which is the title passed to
			// OoHelper.
			if (title.equals(UnoRuntime.queryInterface(XSpreadsheetDocument.class, document).getSheets()
					.getElementNames()[0])) {
				return UnoRuntime.queryInterface(XSpreadsheetView.class, document.getCurrentController())
						.getActiveSheet();
			}
		}
		throw new AssertionError("no document whose first sheet is " + title);
	}

	@Test
	public void ooExportWritesTheTableUnderTheReportHeaderAndShowsTheDialog() throws Exception {
		final JTable table = new JTable(new Object[][] { { "a", 1 }, { "b", 2 }, { "c", 3 } },
				new Object[] { "Name", "Amount" });
		// The expected values follow the requested order: Height, Name, Title, Width.
		assertArrayEquals(new Object[] { 380, "MyTestDialog", "OpenOffice", 250 },
				export(new OoHelper("Alice", "2026-12-17", "Sales"), table));

		// the new sheet is the document's first and its active one
		final XSpreadsheet sheet = exportedSheet("Sales");
		assertEquals("Sales", UnoRuntime.queryInterface(XNamed.class, sheet).getName());

		assertArrayEquals(new Object[][] { { "Reporter:", "Alice" }, { "Report Time:", "2026-12-17" },
				{ "Report Name:", "Sales" } }, data(sheet, "A1:B3"));
		assertArrayEquals(new Object[][] { { "Name", "Amount" } }, data(sheet, "A5:B5"));
		assertEquals(13421823, AnyConverter.toInt(UnoRuntime.queryInterface(XPropertySet.class,
				sheet.getCellRangeByName("A5:B5")).getPropertyValue("CellBackColor")));
		// The Integer cells come back as the strings "1" to "3", so the values were written to the
		// cells as text.
		assertArrayEquals(new Object[][] { { "a", "1" }, { "b", "2" }, { "c", "3" } },
				data(sheet, "A6:B8"));
	}

	@Test
	public void ooExportWritesATableWithoutRowsAndEmptyCells() throws Exception {
		final Object[] columns = { "Name", "Amount" };
		// With zero rows, only the header row at row 5 is written.
		export(new OoHelper("Alice", "2026-12-17", "NoRows"), new JTable(new Object[0][], columns));
		assertArrayEquals(new Object[][] { { "Name", "Amount" } }, data(exportedSheet("NoRows"), "A5:B5"));

		export(new OoHelper("Alice", "2026-12-17", "EmptyCell"),
				new JTable(new Object[][] { { "a", null } }, columns));
		// A null cell value reads back as an empty string.
		assertArrayEquals(new Object[][] { { "a", "" } }, data(exportedSheet("EmptyCell"), "A6:B6"));
	}

	@Test
	public void ooExportRejectsANullTableBeforeAnyOfficeStarts() {
		try {
			new OoHelper("Alice", "2026-12-17", "Sales").ooExport(null);
			fail("no OoException");
		} catch (OoException e) {
			// The null table is rejected with this ID before any bootstrap happens, so this test
			// needs no office.
			assertEquals("OoHelper-ooExport-4", e.getOoExceptionID());
		}
	}

	@Test
	public void ooExportWithoutAnOfficeFailsWithTheBootstrapCause() {
		final String registry = System.getProperty("registry.file");
		// The original value is saved first so the finally block can restore it for the other
		// tests.
		System.setProperty("registry.file", "target/no-office.reg");
		try {
			new OoHelper(null, "Alice", "2026-12-17", "Sales").ooExport(new JTable(1, 1));
			fail("no OoException");
		} catch (OoException e) {
			assertEquals("OoHelper-ooExport-5", e.getOoExceptionID());
			// The bootstrap failure is wrapped: the outer exception carries ooExport-5 and its
			// cause carries simpleBootstrap-1.
			assertTrue(e.getCause() instanceof OoException);
			assertEquals("OoHelper-simpleBootstrap-1", ((OoException) e.getCause()).getOoExceptionID());
		} finally {
			System.setProperty("registry.file", registry);
		}
	}
}
