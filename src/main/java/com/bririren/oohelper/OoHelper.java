/*
 * Exports a Swing JTable to a new OpenOffice Calc document over the UNO API. ooExport drives the
 * whole path. It bootstraps the office, opens a blank Calc component and inserts a sheet named
 * after the title. It writes reporter, time and title into A1:B3, the column headers into
 * zero-based row 4 and the table values from row 5, with borders, then builds and shows a dialog.
 * simpleBootstrap fills xContext and xServiceManager, and createDialog, setPropertyValues and
 * executeDialog depend on them. createDialog fills the dialog fields that the other two read, so
 * the calls must run in that order.
 */
package com.bririren.oohelper;

import ca.beq.util.win32.registry.RegistryKey;
import ca.beq.util.win32.registry.RegistryValue;
import ca.beq.util.win32.registry.RootKey;

import com.sun.star.awt.FontSlant;
import com.sun.star.awt.XControl;
import com.sun.star.awt.XControlContainer;
import com.sun.star.awt.XControlModel;
import com.sun.star.awt.XDialog;
import com.sun.star.awt.XToolkit;
import com.sun.star.awt.XWindow;
import com.sun.star.awt.XWindowPeer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XMultiPropertySet;
import com.sun.star.beans.XPropertySet;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNameContainer;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.sheet.XCellRangeData;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheetView;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.table.BorderLine;
import com.sun.star.table.CellHoriJustify;
import com.sun.star.table.TableBorder;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 通过UNO API操作 open office calc 使用API如下:<br>
 * com.sun.star.sheet.XSpreadsheetDocument<br>
 * com.sun.star.sheet.XSpreadsheet<br>
 * <br>
 */
public class OoHelper {	
	
	/**
	 * Starts as an empty string so simpleBootstrap falls back to the registry lookup when no path
	 * was passed in.
	 */
	private String 						ooURL = "";
			
	/**
	 * Written into cell B1 by ooExport.
	 */
	private String 						ooReporter;
		
	/**
	 * Written into cell B2 by ooExport.
	 */
	private String 						ooReportTime;
		
	/**
	 * Used both as the name of the inserted sheet and as the text of cell B3.
	 */
	private String 						ooTitle;
		
	/**
	 * Set by createDialog; executeDialog creates its peer and runs it.
	 */
	XControl m_xDialogControl;
		
	/**
	 * The dialog model from createDialog; setPropertyValues applies its property list to this
	 * object.
	 */
	private XNameContainer m_xDlgModelNameContainer = null;
		
	/**
	 * The dialog control seen as a container; executeDialog reads its window interface.
	 */
	private XControlContainer m_xDlgContainer = null;
		
    /**
     * Filled by simpleBootstrap and needed by every later createInstanceWithContext call.
     */
    private XComponentContext xContext;

    /**
     * Filled by simpleBootstrap; createDialog and executeDialog use it to create services, so they
     * must run after it.
     */
    private XMultiComponentFactory xServiceManager;
    
    /**
     * Parallel to oObjectValues: entry i names the property that value i sets. The names are kept
     * in alphabetical order, which XMultiPropertySet.setPropertyValues expects.
     */
    String[] sPropertyNames =
        {
            "Height", "Moveable", "Name",
            "PositionX", "PositionY", "Step",
            "TabIndex", "Title", "Width"};
    /**
     * Each value's Java type matches its property, for example TabIndex as a Short and the
     * positions and sizes as Integers.
     */
    Object[] oObjectValues =
        {
            new Integer(380), Boolean.TRUE, "MyTestDialog",
            new Integer(102), new Integer(41), new Integer(0),
            new Short((short)0), "OpenOffice", new Integer(250)
    };
    
    /**
	 * OpenOffice Calc的报导时间.
	 * 
	 * @return
	 */
	public String getOoReportTime() {
		return ooReportTime;
	}

	/**
	 * 构造函数.
	 * 
	 */
	public OoHelper(String ooURL, String ooReporter, String ooReportTime, String ooTitle) {
		// Takes an explicit office path, so the registry is consulted only when that path is null
		// or empty.
		this.ooURL = ooURL;
		this.ooReporter = ooReporter;
		this.ooReportTime = ooReportTime;
		this.ooTitle = ooTitle;
	}

	/**
	 * 构造函数.
	 * 
	 */
	public OoHelper(String ooReporter, String ooReportTime, String ooTitle) {
		// Leaves ooURL as the empty string, so bootstrapping must find the office path in the
		// registry.
		this.ooReporter = ooReporter;
		this.ooReportTime = ooReportTime;
		this.ooTitle = ooTitle;
	}

	

	/**
	 * 设置OpenOffice Calc的报导时间.
	 * 
	 * @param ooReportTime
	 *            报导时间
	 */
	public void setOoReportTime(String ooReportTime) {
		this.ooReportTime = ooReportTime;
	}


	public String getOoReporter() {
		return ooReporter;
	}


	public void setOoReporter(String ooReporter) {
		this.ooReporter = ooReporter;
	}
	
	
	public String getOoURL() {
		return ooURL;
	}


	public void setOoURL(String ooURL) {
		this.ooURL = ooURL;
	}


	
	
	/**
     * 获得Office安装位置
     * 
     */
    private void getOoURLFromReg() {
    	// Visits every subkey under this key. Each subkey that has a "Path" value overwrites
    	// ooURL, so the last one visited wins. If none has one, ooURL keeps its previous value.
    	RegistryKey registerKey = new RegistryKey(RootKey.HKEY_LOCAL_MACHINE,  
				"SOFTWARE\\OpenOffice.org\\OpenOffice.org");
    	Iterator<RegistryKey> list = registerKey.subkeys(); 
		while (list.hasNext()) {  
			RegistryKey subKey = list.next();  
		    subKey.values();  
		    if(subKey.hasValue("Path")){
		    	RegistryValue rv = subKey.getValue("Path");
		    	ooURL = rv.getData().toString();
		    }
		}
    }
		
	/**
	 * 获取OpenOffice所在目录.
	 * 
	 * @throws Exception
	 */
	private Object simpleBootstrap() throws Exception {
		// A null or empty path triggers the registry lookup, and the second check fails with id
		// simpleBootstrap-1 if the lookup found nothing either.
		if(ooURL == null || ooURL.length() == 0){
			getOoURLFromReg();
		}
		if(ooURL == null || ooURL.length() == 0){
			throw new OoException("OoHelper-simpleBootstrap-1","You need install open office.");
		}
		// Strips a trailing "soffice" or "soffice.exe" to get the program directory, so
		// ".../program/soffice.exe" becomes ".../program/".
		String ooBaseDirectory = ooURL.replaceAll("soffice(.exe){0,1}$", "");
        System.out.println("Your ooBaseDir is: " + ooBaseDirectory);
        // The office directory must be on the class path before Bootstrap.bootstrap can find the
        // office. It is added by reflectively calling the protected addURL, which works only when
        // the system loader is a URLClassLoader.
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        if (loader instanceof URLClassLoader) {
            URLClassLoader cl = (URLClassLoader) loader;
            Class sysclass = URLClassLoader.class;
            try {
                Method method = sysclass.getDeclaredMethod("addURL", new Class[] { URL.class });
                method.setAccessible(true);
                method.invoke(cl, new Object[] { new File( ooBaseDirectory ).toURL() });
            } catch (Throwable t) {
            	t.printStackTrace();
                throw new OoException("OoHelper-simpleBootstrap-2","could not add URL to system classloader.");
            }
            // Connects to or starts an office process and returns its component context. The
            // service manager read next is stored for the dialog methods.
            xContext = Bootstrap.bootstrap(); 
            xServiceManager = xContext.getServiceManager();
            return xServiceManager.createInstanceWithContext("com.sun.star.frame.Desktop", xContext);
        } else {
            throw new OoException("OoHelper-simpleBootstrap-3","URLClassLoader expected but not received. Could not continue.");
        }
    }
		
	/**
	 * Opens the given URL in a new frame ("_blank") with no load options. ooExport passes
	 * "private:factory/scalc", which creates an empty Calc document.
	 */
	private XComponent getSpreadsheetComponent(Object desktop, String templateURL) throws Exception{
		
		XComponentLoader xComponentLoader = UnoRuntime.queryInterface(XComponentLoader.class, desktop);
		
		PropertyValue[] pPropValues = new PropertyValue[0];

		return xComponentLoader.loadComponentFromURL(templateURL, "_blank", 0, pPropValues);
		
	}
	
	private XSpreadsheetDocument getXSpreadsheetDocument(XComponent xSpreadsheetComponent) throws OoException{
		// queryInterface returns null when the component does not support the spreadsheet document
		// interface.
		return UnoRuntime.queryInterface(XSpreadsheetDocument.class, xSpreadsheetComponent);
	}
	
	private XSpreadsheet getXSpreadsheet(XSpreadsheetDocument xSpreadsheetDocument, String name) throws Exception{
		
		XSpreadsheets xSpreadsheets = xSpreadsheetDocument.getSheets();
		
		// Inserts the new sheet at position 0, making it the first sheet, then looks it up again
		// by the same name to get its interface.
		xSpreadsheets.insertNewByName(name, (short)0);
		
		Object sheet = xSpreadsheets.getByName(name);
		
		return UnoRuntime.queryInterface(XSpreadsheet.class, sheet);
		
	}
	
	private XSpreadsheet getXActiveSpreadsheet(XComponent xSpreadsheetComponent, XSpreadsheet xSpreadsheet) throws Exception{
		
		// Reaches the sheet view through the document model's current controller. The returned
		// sheet is the same object that was passed in, so ooExport's two sheet variables refer to
		// one sheet.
		XModel xSpreadsheetModel = UnoRuntime.queryInterface(XModel.class, xSpreadsheetComponent);
		
		XController xSpreadsheetController = xSpreadsheetModel.getCurrentController();
		
		XSpreadsheetView xSpreadsheetView = UnoRuntime.queryInterface(XSpreadsheetView.class, xSpreadsheetController);
		
		// Make the given sheet active
		xSpreadsheetView.setActiveSheet(xSpreadsheet);
		
		return xSpreadsheet;

	}
	
	private XCell getXCellByPosition(XSpreadsheet xSpreadsheet, int x, int y) throws Exception{
		// x is the zero-based column and y the zero-based row, so (1, 0) addresses cell B1.
		return xSpreadsheet.getCellByPosition(x, y);
	}
	
	private XCellRange getXCellRangeByName(XSpreadsheet xSpreadsheet, String colRowName) throws Exception{
		return xSpreadsheet.getCellRangeByName(colRowName);
	}
	
	private void setTextValueOfXCellAtPosition(XSpreadsheet xSpreadsheet, int x, int y, String value) throws Exception{
		
		final XCell xCell = getXCellByPosition(xSpreadsheet, x, y); 
		
		final XText xText = UnoRuntime.queryInterface(XText.class, xCell);
		
		final XTextCursor xTextCursor = xText.createTextCursor();
		
		final XPropertySet xCursorProps = UnoRuntime.queryInterface(XPropertySet.class, xTextCursor);
		//设置字体的样式

        xCursorProps.setPropertyValue( "CharFontName", "Arial" );
		
        // The font properties are set on the cursor before the string is inserted, so the inserted
        // text takes Arial italic.
        xCursorProps.setPropertyValue( "CharPosture", FontSlant.ITALIC );
        
		xText.insertString(xTextCursor, value, false);
	}
	
	private void setNumValueOfXCellAtPosition(XSpreadsheet xSpreadsheet, int x, int y, double value) throws Exception{
		
		final XCell xCell = getXCellByPosition(xSpreadsheet, x, y); 
		
		xCell.setValue(value);
	}
	
	/**
	 * 设置单元格的公式
	 * 
	* @param xSpreadsheet 
	* @param x
	* @param y
	* @param formula
	 * @throws Exception 
	 */
	private void setFormulaOfXCellAtPosition(XSpreadsheet xSpreadsheet, int x, int y, String formula) throws Exception{
		
		final XCell xCell = getXCellByPosition(xSpreadsheet, x, y);
		
		xCell.setFormula(formula);
		
		final XPropertySet xCellProps = UnoRuntime.queryInterface(XPropertySet.class, xCell);
		
		xCellProps.setPropertyValue("CellStyle", "Result");
	}
	
	/**
	 * 为指定行设置背景颜色
	 * 
	* @param xSpreadsheet 
	* @param row 
	* @param endCol
	* @param color
	 * @throws Exception
	 */
	private void setColorRow(XSpreadsheet xSpreadsheet, int row, int endCol, int color) throws Exception{
		
		XCellRange xCellRange = UnoRuntime.queryInterface(XCellRange.class, xSpreadsheet);
		
		// Selects columns 0 through endCol on the single given row; ooExport passes columnCount -
		// 1 so the range covers exactly the header cells.
		final XCellRange xSelectedCells = xCellRange.getCellRangeByPosition(0, row, endCol, row);
		
		final XPropertySet xCellProps = UnoRuntime.queryInterface(XPropertySet.class, xSelectedCells);
		
		// CellBackColor takes the colour as a packed integer, passed through unchanged from the
		// caller.
		xCellProps.setPropertyValue("CellBackColor", new Integer(color));
		
		xCellProps.setPropertyValue("HoriJustify", CellHoriJustify.CENTER);
	}
	
	/**
	 * 为指定单元格设置背景颜色
	 * 
	* @param xSpreadsheet 
	* @param column
	* @param row 
	* @param color
	 * @throws Exception
	 */
	private void setColorCell(XSpreadsheet xSpreadsheet, int column, int row, int color) throws Exception{
		
		XCellRange xCellRange = UnoRuntime.queryInterface(XCellRange.class, xSpreadsheet);
		
		final XCellRange xSelectedCells = xCellRange.getCellRangeByPosition(column, row, column, row);
		
		final XPropertySet xCellProps = UnoRuntime.queryInterface(XPropertySet.class, xSelectedCells);
		
		xCellProps.setPropertyValue("CellBackColor", new Integer(16777215));

		xCellProps.setPropertyValue("CellBackColor", new Integer(color));
	}
	
	/**
	 * 设置单元格的边框和样式
	 * 
	* @param xCellRange
	 * @throws Exception 
	 */
	private void setCellRangeBorder(XCellRange xCellRange) throws Exception{
		XPropertySet xPropSet = UnoRuntime.queryInterface(XPropertySet.class, xCellRange);
		
		// 边框的线
		BorderLine aLine = new BorderLine();

		// All six border lines share this one BorderLine, so the outer edges and the inner grid
		// between cells look the same.
		aLine.Color = 0; // black
		
		aLine.InnerLineWidth = 15;
		
		aLine.OuterLineWidth = 15;
		
		// 边框样式
		TableBorder aBorder = new TableBorder();
		
		aBorder.HorizontalLine = aLine;
		aBorder.VerticalLine = aLine;
		aBorder.BottomLine = aLine;
		aBorder.TopLine = aLine;
		aBorder.RightLine = aLine;
		aBorder.LeftLine = aLine;

		// Each Is...Valid flag must be true, or the matching line in aBorder is not applied to the
		// range.
		aBorder.IsVerticalLineValid = true;
		aBorder.IsHorizontalLineValid = true;
		aBorder.IsBottomLineValid = true;
		aBorder.IsTopLineValid = true;
		aBorder.IsRightLineValid = true;
		aBorder.IsLeftLineValid = true;
	   
		xPropSet.setPropertyValue("TableBorder", aBorder);
	}
	
	
	private void createDialog() {
		try {
            // Requires simpleBootstrap to have run, since xServiceManager and xContext come from
            // it. A UNO exception is printed and swallowed here, leaving the dialog fields null or
            // partly set.
            Object oDialogModel = xServiceManager.createInstanceWithContext(
                "com.sun.star.awt.UnoControlDialogModel", xContext );
            m_xDlgModelNameContainer = UnoRuntime.queryInterface(XNameContainer.class, oDialogModel);

            Object oUnoDialog = xServiceManager.createInstanceWithContext(
                "com.sun.star.awt.UnoControlDialog", xContext);
            
            m_xDialogControl = UnoRuntime.queryInterface(XControl.class, oUnoDialog);
            m_xDlgContainer = UnoRuntime.queryInterface(XControlContainer.class, oUnoDialog);

            XControlModel xControlModel =
                UnoRuntime.queryInterface(XControlModel.class,
                                          oDialogModel);
            // Binds the dialog control to its model, so the properties later set on the model
            // shape the shown dialog.
            m_xDialogControl.setModel(xControlModel);
                return;
        } catch (com.sun.star.uno.Exception exception) {
            exception.printStackTrace(System.out);
        }
        return;
	}
	
	 public void setPropertyValues(String[] PropertyNames, Object[] PropertyValues) {
	        try {
	        	// Works on the model created by createDialog, so it must be called after
	        	// createDialog. A UNO failure is printed and swallowed rather than thrown.
	        	XMultiPropertySet xMultiPropertySet = UnoRuntime.queryInterface(XMultiPropertySet.class, m_xDlgModelNameContainer);
	        	xMultiPropertySet.setPropertyValues(PropertyNames, PropertyValues);
	        }
	        catch(com.sun.star.uno.Exception ex) {
	            ex.printStackTrace(System.out);
	        }
	    }
	
	 private short executeDialog() throws Exception {
	        XWindow xWindow =
	            UnoRuntime.queryInterface(XWindow.class, m_xDlgContainer);        
	 
	        // The window is kept hidden while the peer is created; execute then shows the dialog.
	        xWindow.setVisible(false);

	        Object oToolkit = xServiceManager.createInstanceWithContext("com.sun.star.awt.Toolkit", xContext); 
	        XToolkit xToolkit = UnoRuntime.queryInterface(XToolkit.class, oToolkit);
	        final XWindowPeer xWindowParentPeer = xToolkit.getDesktopWindow();
	        
	        // Creates the native window for the dialog with the desktop window as its parent,
	        // which must exist before execute can run.
	        m_xDialogControl.createPeer(xToolkit,xWindowParentPeer);

	        m_xDialogControl.getPeer();
	        
	        final XDialog xDialog =
	            UnoRuntime.queryInterface(XDialog.class, m_xDialogControl);
	        // Runs the dialog modally and returns its result code, which ooExport does not use.
	        return xDialog.execute();
	    }

	/**
	 * 导出JTable中的数据.
	 * 
	 * @param jTable
	 */

	public void ooExport(final JTable jTable) throws OoException {
		
		if(jTable==null){
			throw new OoException("OoHelper-ooExport-4", "No data need to export.");
		}
		
		try{
			// 得到Desktop实例.
			Object desktop = simpleBootstrap();
						
			// 获得文档实例.
			final XComponent xSpreadsheetComponent = getSpreadsheetComponent(desktop, "private:factory/scalc");
			
			// 获得Spreadsheet文档实例
			final XSpreadsheetDocument xSpreadsheetDocument = getXSpreadsheetDocument(xSpreadsheetComponent);
			
			// 创建Sheet
			final XSpreadsheet xSpreadsheet = getXSpreadsheet(xSpreadsheetDocument, ooTitle);

			// 设置Sheet为活动状态		
			final XSpreadsheet xActiveSpreadsheet = getXActiveSpreadsheet(xSpreadsheetComponent, xSpreadsheet);
			
			// Frames the three label/value rows written next, A1:B3, with a full grid.
			XCellRange xCellRange = getXCellRangeByName(xSpreadsheet,"A1:B3");
			
			setCellRangeBorder(xCellRange);
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,0,0,"Reporter:");
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,1,0,ooReporter);
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,0,1,"Report Time:");
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,1,1,ooReportTime);
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,0,2,"Report Name:");
			
			setTextValueOfXCellAtPosition(xActiveSpreadsheet,1,2,ooTitle);
			
			// Zero-based row 4 is the header row, so one blank row separates it from the info
			// block in rows 0 to 2.
			int iRow=4;
			
			int iCol=0;
			
			final TableColumnModel columnModel = jTable.getColumnModel();
			
			final Enumeration<TableColumn> tableColumns = columnModel.getColumns();
			
			while (tableColumns.hasMoreElements()) {
				
				final TableColumn tableColumn = tableColumns.nextElement();
				
				// Writes each header through the column model, so the order follows the table's
				// current view columns, the same indexing getValueAt uses below.
				setTextValueOfXCellAtPosition(xActiveSpreadsheet,iCol,iRow,tableColumn.getHeaderValue().toString());
				
				iCol++;
				
			}
			
			// Colours and centres the header row across columns 0 to columnCount - 1.
			setColorRow(xActiveSpreadsheet,iRow,columnModel.getColumnCount()-1,13421823);
			
			// Sized rows by columns so it matches the target range exactly, which setDataArray
			// requires.
			final Object[][] aValues = new Object[jTable.getRowCount()][columnModel.getColumnCount()];

			// Reset to -1 so that an empty table leaves it below zero and skips the data write.
			iRow=-1;

			for(int i = 0; i < jTable.getRowCount(); i++){
				
				for(int iColumn = 0; iColumn < columnModel.getColumnCount(); iColumn++)
				{
					// Every value is stored as its toString() text, so the data cells hold text
					// rather than numbers; an empty (null) value is stored as empty text.
					aValues[i][iColumn] = Objects.toString(jTable.getValueAt(i, iColumn), "");
					
				}
				
				// After the loop, iRow holds the last data row index. With 3 rows it is 2, so the
				// range below spans rows 5..7; with no rows it is -1 and no data is written.
				iRow=i;
				
			}
			
			if(iRow >= 0){
				// Data starts at zero-based row 5, directly under the header, and spans rowCount
				// rows and columnCount columns.
				xCellRange = xActiveSpreadsheet.getCellRangeByPosition(0, 5, columnModel.getColumnCount() - 1, iRow+5);
			
				final XCellRangeData xData = UnoRuntime.queryInterface(XCellRangeData.class, xCellRange);
			
				xData.setDataArray(aValues);
			}

			// Borders the header and data together. With 3 rows the range is rows 4 to 7; with no
			// rows iRow + 5 is 4, so only the header row is framed.
			xCellRange = xActiveSpreadsheet.getCellRangeByPosition(0,4,columnModel.getColumnCount()-1,iRow+5);

			setCellRangeBorder(xCellRange);

			// The dialog steps run only after the document is filled and depend on the context set
			// up by simpleBootstrap.
			createDialog();
			
			setPropertyValues(sPropertyNames, oObjectValues);
			
			executeDialog();

			return;
		}catch(Exception ex){
			// Every failure, including OoExceptions from simpleBootstrap, is rewrapped with id
			// ooExport-5. The specific earlier id is reachable only through getCause.
			final OoException ooException = new OoException(ex);
			ooException.setOoExceptionID("OoHelper-ooExport-5");
			ooException.setOoExceptionMsg("Failed to export data,please contact your administrator.");
			throw ooException;
		}
	}
	
	
}
