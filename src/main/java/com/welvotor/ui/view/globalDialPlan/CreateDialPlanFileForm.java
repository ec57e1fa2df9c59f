/*
 * Keeps a table of the global dial plan file's locations and lets the user add, edit or remove
 * them through a Spring Rich Client form. The Add and Edit buttons and a double-click on a row
 * open a dialog; its values are copied into the class's static fields, and uptadeLocationsTable
 * then applies them to gdpFile. Which branch it takes depends on the editionMode and removeMode
 * flags, so a flag must be set before the call. The Remove button sets removeMode and calls that
 * method directly. Each operation ends in clearFields, which resets the fields and flags, and in
 * updateTable, which pushes gdpFile's list back into the "locationsList" value model and the
 * table.
 */
package com.welvotor.ui.view.globalDialPlan;

import com.welvotor.model.ConfigurationDb;
import com.welvotor.model.DialPlanMode;
import com.welvotor.model.GlobalDialPlanFile;
import com.welvotor.model.GlobalDialPlanFileLocation;
import com.welvotor.ui.dialog.GenericWarningDialog;
import com.welvotor.ui.dialog.LoadingDialog;
import com.welvotor.ui.form.PhoenixForm;
import com.welvotor.ui.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.util.AWTEventThreadHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.springframework.binding.form.ValidatingFormModel;
import org.springframework.richclient.command.AbstractCommand;
import org.springframework.richclient.form.Form;
import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class CreateDialPlanFileForm extends PhoenixForm {
	/**
	 * These static fields are shared by every instance and carry the pending location's values
	 * from the dialog into uptadeLocationsTable.
	 */
	private static String name = "";
	private	static String code = "";
	private static String address = "";
	private static String sipPort = "";
	private static String httpPort = "";
	private static JTable locationsTable;
	/**
	 * These flags choose the branch in uptadeLocationsTable; if both are false it adds a location,
	 * and clearFields resets both.
	 */
	private static Boolean editionMode = false;
	private static Boolean removeMode = false;
	private GlobalDialPlanFile gdpFile;
	ConfigurationDb db;
	TableColumn hiddenIDColumn;
	/**
	 * The id read from hidden column 6 of the chosen row, used to look up or remove a location in
	 * gdpFile; it is -1 until a row has been chosen.
	 */
	int selectedId = -1;
	/**
	 * A dial plan mode is stored as its enum ordinal plus 3, so a mode at ordinal 1 is stored as
	 * 4; onAboutToShow maps the values 3, 4 and 5 back to the extensionLength field.
	 */
	int dialPlanMode = DialPlanMode.THREE_DIGIT_MODE.ordinal() + 3;
	
	public CreateDialPlanFileForm(ValidatingFormModel formModel, ConfigurationDb db) {
		super(formModel);
		this.db = db;
		// The file is fetched once, and every later add, update and remove goes to this same
		// object.
		this.gdpFile = db.getGlobalDialPlanFile();
	}

	
		
	@Override
	protected JComponent createFormControl() {
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(getBindingFactory(), "ins 10, fillx");
		builder.add(createDirectoryControl(), "growx" );
		return builder.getForm();
	}

	private JComponent createDirectoryControl() {
		BindingFactory bindingFactory = getBindingFactory();
		MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");

		// The table is sorted on column 0 and shows seven read-only location properties; columns 0
		// and 2 (locName, FQDN) take the spare width.
		Map<String, Object> context = new HashMap<String, Object>();
		context.put( "INITIAL_SORT_COLUMN_PROP",  0);
    	context.put( "COLUMNS_PROP",  new String[] { "locName", "code", "FQDN", "sipPort", "httpPort", "extensionLength","id"} );
        context.put( "EDITABLE_PROP",  new Boolean[] {false,false,false,false,false,false,false} );
        context.put( "MAXIMIZED_COLS_PROP", new Integer[] { 0,2 } );
        
		// Because the table is bound to "locationsList", setting that value model in updateTable
		// refreshes its rows.
		Binding  binding = bindingFactory.createBinding(JTable.class, "locationsList", context);
		
		locationsTable = (JTable) binding.getControl();
		
		builder.addSingleInScrollPane(binding, "growy, growprioy 101, growx, span");
		locationsTable.addMouseListener(new TableDoubleClickListener(locationsTable));
		
		// This code hides the hidden id column
		hiddenIDColumn = locationsTable.getColumnModel().getColumn(6);
		// Setting all three widths to zero hides the id column but keeps it in the model, so the
		// buttons can still read it with getValueAt.
		hiddenIDColumn.setMinWidth(0);
		hiddenIDColumn.setMaxWidth(0);
		hiddenIDColumn.setPreferredWidth(0);
	
		builder.row();
		
	    AbstractButton actionButton = getComponentFactory().createButton( "Button_Add" );
	    // "split 3" puts Add, Edit and Remove in one right-aligned cell.
	    builder.add( actionButton, "split 3,right,wmin button" );
	    actionButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				List<GlobalDialPlanFileLocation> locations = (List)getFormModel().getValueModel("locationsList").getValue();
				addEditLocation(false, locations);
			}
	    	
	    });
	    
	    actionButton = getComponentFactory().createButton( "Button_Edit" );
	    builder.add( actionButton, "right,wmin button" );
	    actionButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Edit does nothing unless a row is selected; the id of that row is taken from
				// column 6.
				if (locationsTable != null && locationsTable.getRowCount() > 0  && locationsTable.getSelectedRow() > -1) {
					selectedId = Integer.parseInt(locationsTable.getValueAt(locationsTable.getSelectedRow(), 6).toString());
					List<GlobalDialPlanFileLocation> locations = (List)getFormModel().getValueModel("locationsList").getValue();
					addEditLocation(true, locations);
				}
			}
	    	
	    });
	    
	    actionButton = getComponentFactory().createButton( "Button_Remove" );
	    builder.add( actionButton, "right,wmin button" );
	    actionButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				if (locationsTable != null && locationsTable.getRowCount() > 0 && locationsTable.getSelectedRow() > -1) {
					selectedId = Integer.parseInt(locationsTable.getValueAt(locationsTable.getSelectedRow(), 6).toString());
					// removeMode must be set before the call so that uptadeLocationsTable takes
					// the remove branch.
					removeMode = true;
					uptadeLocationsTable();
				}
			}
	    	
	    });

		builder.addHelpBorder( "ViewDirectoryForm.title", "Help_GlobalDialPlan" );
		return builder.getForm();
	}

	/**
	 * An edit overwrites all six fields of the location stored under selectedId, but only when
	 * gdpFile's list is not null.
	 */
	public void uptadeLocationsTable() {
		List<GlobalDialPlanFileLocation> locations = gdpFile.getLocationsList();
		
		if (editionMode) {
			if (locations != null) {
				GlobalDialPlanFileLocation loc = gdpFile.getLocations().get(selectedId);
				
				loc.setLocName(name);
				loc.setCode(code);
				loc.setFQDN(address);
				loc.setSipPort(sipPort);
				loc.setHttpPort(httpPort);
				loc.setExtensionLength(dialPlanMode);
				
				gdpFile.updateLocation(loc);
			}
		} else if(removeMode){
			gdpFile.removeLocation(selectedId);
			
		} else {
			// An add needs all five text values to be non-empty; if any is empty, nothing is
			// added, but the fields are still cleared and the table is refreshed.
			if(name.length() > 0 && code.length() > 0 && address.length() > 0 && sipPort.length() > 0 && httpPort.length() > 0) {
				boolean sameNameError = false;
				boolean sameCodeError = false;
				boolean codeRangeError = false;
				
				if (locations != null && !locations.isEmpty()) {

					// Names are compared ignoring case, so "Main" blocks "MAIN".
					for (GlobalDialPlanFileLocation loc : locations) {
						if (loc.getLocName().equalsIgnoreCase(name)) {
							sameNameError = true;
							break;
						}
					}

					// Codes are checked the same way, without regard to case.
					for (GlobalDialPlanFileLocation loc : locations) {
						if (loc.getCode().equalsIgnoreCase(code)) {
							sameCodeError = true;
						}
					}
					
				}

				// A code cannot start with 9 or 0
				if(code.startsWith("9") || code.startsWith("0")) {
					codeRangeError = true;
				}
				
				// A duplicate name, a duplicate code or a code starting with 9 or 0 skips the add
				// without showing a message here.
				if (!(sameNameError) && !(sameCodeError) && !(codeRangeError)){
					int Id = 0;
					
					if (locations != null) {
						// The new id is the list size plus one: with three locations the new one
						// gets 4, an empty list gives 1, and a null list leaves 0.
						Id = locations.size() + 1;
					}
					
					GlobalDialPlanFileLocation loc = new GlobalDialPlanFileLocation(
															name,
															code,
															address,
															dialPlanMode,
															sipPort,
															httpPort,
															Id
															);
					
					gdpFile.addLocation(loc);
				}
			}
		}

		// This runs for every branch, so the flags and fields are always reset, and the table is
		// rebuilt from gdpFile's stored list.
		clearFields();
		locations = gdpFile.getLocationsList();
		updateTable(locations);
	}
	
	/**
	 * Rows are filled by list position, with columns in the same order as COLUMNS_PROP, so row n
	 * shows the location at index n.
	 */
	public void updateTable(List<GlobalDialPlanFileLocation> locations) {	
		getFormModel().getValueModel("locationsList").setValue(locations);
	
		if (locationsTable != null) {
			locationsTable.revalidate();
			locationsTable.repaint();
			
			for(int entry = 0; entry < locations.size(); entry++) {
				locationsTable.getModel().setValueAt(locations.get(entry).getLocName(), entry, 0);
				locationsTable.getModel().setValueAt(locations.get(entry).getCode(), entry, 1);
				locationsTable.getModel().setValueAt(locations.get(entry).getFQDN(), entry, 2);
				locationsTable.getModel().setValueAt(locations.get(entry).getSipPort(), entry, 3);
				locationsTable.getModel().setValueAt(locations.get(entry).getHttpPort(), entry, 4);
				locationsTable.getModel().setValueAt(locations.get(entry).getExtensionLength(), entry, 5);
				locationsTable.getModel().setValueAt(locations.get(entry).getId(), entry, 6);
			}
		}
	}
		
	/**
	 * Returns the shared fields to empty values and the default mode. In edit mode it also drops
	 * the row selection. It then sets the id column's widths to zero again.
	 */
	public void clearFields() {						
		name = "";
		code = "";
		address = "";
		sipPort = "";
		httpPort = "";
		dialPlanMode = DialPlanMode.THREE_DIGIT_MODE.ordinal() + 3;
		
		if(editionMode) {
			editionMode = false;
			locationsTable.removeRowSelectionInterval(0, locationsTable.getRowCount()-1);
		}
		if(removeMode) {
			removeMode = false;
		}
		
		if (locationsTable != null) {
			hiddenIDColumn = locationsTable.getColumnModel().getColumn(6);
			hiddenIDColumn.setMinWidth(0);
			hiddenIDColumn.setMaxWidth(0);
			hiddenIDColumn.setPreferredWidth(0);
		}
	}
	
	/**
	 * Copies the selected row's cells into the static fields and sets editionMode, so the next
	 * uptadeLocationsTable call edits this location.
	 */
	public void getLocationDetails() {
		if (locationsTable != null && locationsTable.getRowCount() > 0   && locationsTable.getSelectedRow() > -1) {
			editionMode = true;
			name = locationsTable.getValueAt(locationsTable.getSelectedRow(), 0).toString();
			code = locationsTable.getValueAt(locationsTable.getSelectedRow(), 1).toString();
			address = locationsTable.getValueAt(locationsTable.getSelectedRow(), 2).toString();
			sipPort = locationsTable.getValueAt(locationsTable.getSelectedRow(), 3).toString();
			httpPort = locationsTable.getValueAt(locationsTable.getSelectedRow(), 4).toString();
			dialPlanMode = Integer.parseInt(locationsTable.getValueAt(locationsTable.getSelectedRow(), 5).toString());
			selectedId = Integer.parseInt(locationsTable.getValueAt(locationsTable.getSelectedRow(), 6).toString());
		}
	}
		
	// Opens the edit dialog when a table row is double-clicked
	private class TableDoubleClickListener implements MouseListener {
		private final JTable table;

		public TableDoubleClickListener(JTable table) {
			this.table = table;
		}

		public void mouseClicked(MouseEvent e) {
			// Only a click count of 2 opens the dialog, always in edit mode.
			if (e.getClickCount() == 2) {
				List<GlobalDialPlanFileLocation> locations = (List)getFormModel().getValueModel("locationsList").getValue();
				addEditLocation(true, locations);
				table.repaint();
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			
		}

		@Override
		public void mouseExited(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			
		}
	}
	
	private void addEditLocation(Boolean editMode, List<GlobalDialPlanFileLocation> locations) {
		
		// The dialog, 475 by 100, edits its own model of a new location; editMode decides whether
		// its fields start with the selected row's values or with defaults.
		AWTEventThreadHelper.showDialog(new LoadingDialog("CreateDialPlanFileForm.addLocation.title", 475, 100) {
			
			@Override
			protected boolean onFinish() {
				// Values are collected only if super.onFinish returns true; the mode is turned
				// into ordinal plus 3.
				if (super.onFinish()) {	
					name = getFormModel().getValueModel("locName").getValue().toString();
					code = getFormModel().getValueModel("code").getValue().toString();
					address = getFormModel().getValueModel("FQDN").getValue().toString();
					sipPort = getFormModel().getValueModel("sipPort").getValue().toString();	
					httpPort = getFormModel().getValueModel("httpPort").getValue().toString();
					dialPlanMode = ((DialPlanMode) getValue("dialPlanMode")).ordinal() + 3;
					
					// When adding, the new code's length is compared with each existing code. At
					// the first mismatch a warning is shown and the loop stops, and the add below
					// still runs.
					if(!editMode) {
						List<GlobalDialPlanFileLocation> locationsList = gdpFile.getLocationsList();
						GlobalDialPlanFileLocation loc;
						
						for (GlobalDialPlanFileLocation location : locationsList) {
							loc = location;
				
							if (loc.getCode().length() != code.length()) {
								GenericWarningDialog dialog = new GenericWarningDialog("DifferentCodeSizeConstraint.label", "");
								dialog.showDialog();
								
								break;
							}
						}
					}
					
					// uptadeLocationsTable reads the static fields and flags just set; clearFields
					// then resets them once more.
					uptadeLocationsTable();
					clearFields();
					return true;
				}
				else
					return false;			
			}

			@Override
			protected void onCancel() {
				// Clearing on cancel drops any edit flag and values left by getLocationDetails.
				clearFields();
				super.onCancel();
			}

			@Override
			protected void onAboutToShow() {
				// getLocationDetails loads the selected row into the static fields first, and
				// those values are then copied into the dialog's model; extensionLength is set
				// only for 3, 4 or 5.
				if(editMode){
					getLocationDetails();
					getFormModel().getValueModel("locName").setValue(name);
					getFormModel().getValueModel("code").setValue(code);
					getFormModel().getValueModel("FQDN").setValue(address);
					getFormModel().getValueModel("sipPort").setValue(sipPort);	
					getFormModel().getValueModel("httpPort").setValue(httpPort);
					
					// Set the correct dial plan mode for the given location
					if (dialPlanMode == 3) {
						getFormModel().getValueModel("extensionLength").setValue(3);
					} else if (dialPlanMode == 4) {
						getFormModel().getValueModel("extensionLength").setValue(4);
					} else if (dialPlanMode == 5) {
						getFormModel().getValueModel("extensionLength").setValue(5);
					}
					
				} else {
					getFormModel().getValueModel("locName").setValue("");
					getFormModel().getValueModel("code").setValue("");
					getFormModel().getValueModel("FQDN").setValue("");
					// A new location starts with ports 5060 and 8484.
					getFormModel().getValueModel("sipPort").setValue("5060");	
					getFormModel().getValueModel("httpPort").setValue("8484");
				}
				
				super.onAboutToShow();
			}
			
			@Override
			protected ValidatingFormModel createFormModel() {
				GlobalDialPlanFileLocation gdpLocation = new GlobalDialPlanFileLocation();
				// The dialog model carries selectedId, so in edit mode it refers to the chosen
				// location.
				gdpLocation.setId(selectedId);

				return FormModelHelper.createFormModel( gdpLocation, "CreateDialPlanFileForm");
			}
			
			@Override
			protected Form createForm() {
				if(editMode){
					// In edit mode the page starts at the mode read from column 5 of the selected
					// row.
					dialPlanMode = Integer.parseInt(locationsTable.getValueAt(locationsTable.getSelectedRow(), 5).toString());
				}
				
				return new AddEditLocationPage(getFormModel(), dialPlanMode, gdpFile, editMode);
			}
			
			@Override
			protected Object[] getCommandGroupMembers() {
				// The dialog offers only the Done and Cancel commands.
				return new AbstractCommand[] { getFinishCommand(), getCancelCommand() };
			}
			
			@Override
			protected String getCancelCommandId() {
				return "Button_Cancel";
			}
			
			@Override
			public String getFinishCommandId() {
				return "Button_Done";
			}
		});
		
	}
}
