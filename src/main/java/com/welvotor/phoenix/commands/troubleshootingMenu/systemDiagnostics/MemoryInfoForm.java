/*
 * Builds a memory-usage panel from a SystemDiagnostics form model. It shows a table with one row
 * per memory statistics entry, followed by the voicemail mailbox status form and the attendant
 * usage form. Each of those two sub-forms gets an object read out of the memoryStats value map.
 * The row count is fixed when the form is constructed, so getMemoryStats() must already hold its
 * list by then. Two inner label classes reformat bound values as they arrive: UnitLabel turns a
 * box id into a message key, and TimeLabel turns milliseconds into localized hours, minutes and
 * seconds.
 */
package com.welvotor.phoenix.commands.troubleshootingMenu.systemDiagnostics;

import com.welvotor.phoenix.commands.toolsMenu.memoryUsage.AttendantUsageForm;
import com.welvotor.phoenix.commands.toolsMenu.vmStatus.VoicemailManagerMailboxStatusForm;
import com.welvotor.phoenix.common.support.MiGLayoutFormBuilder;
import com.welvotor.phoenix.common.ui.LoadableApplicationDialog;
import com.welvotor.phoenix.forms.AbstractPhoenixForm;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.springframework.richclient.form.FormModelHelper;
import org.springframework.richclient.form.binding.Binding;
import org.springframework.richclient.form.binding.BindingFactory;

public class MemoryInfoForm extends AbstractPhoenixForm {

   /**
    * Passed on unchanged to the voicemail mailbox status form.
    */
   private LoadableApplicationDialog<?> loadableDialog;

   /**
    * Row count taken from the memory stats list at construction; entries added to that list
    * afterward get no controls.
    */
   private int numMemoryStats;

   public MemoryInfoForm(SystemDiagnostics formObject, LoadableApplicationDialog<?> loadableDialog) {
      super(FormModelHelper.createFormModel(formObject, "MemoryInfoForm"));
      this.loadableDialog = loadableDialog;

      numMemoryStats = formObject.getMemoryStats().getSize();
   }

   @Override
   protected JComponent createFormControl() {
      final BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, gapy 10, fill");


      // Both sub-form inputs are read once through value map paths when the control is built and
      // passed on as plain objects.
      Object voicemailStats = getValue("memoryStats.valueMap[voicemailStats]");

      Object connectedBoxStat = getValue("memoryStats.valueMap[connectedBoxStats]");


      builder.add(getMemoryInfoComponent(), "spanx, growx");
      builder.row();

      builder.add((new VoicemailManagerMailboxStatusForm(voicemailStats, loadableDialog)).getControl(), "spanx, grow");
      builder.row();
      
      builder.add((new AttendantUsageForm(connectedBoxStat)).getControl(), "spanx, grow");

      return builder.getForm();
   }

   private JComponent getMemoryInfoComponent() {
      final BindingFactory bindingFactory = getBindingFactory();
      MiGLayoutFormBuilder builder = new MiGLayoutFormBuilder(bindingFactory, "ins 10, fillx");

      String property = "memoryStats.";

      // Header row of six labels, one per column, in the same order as the six controls added for
      // each list entry below.
      builder.add(builder.createLabelFor(property + "boxId"), "center");
      builder.add(builder.createLabelFor(property + "unitTimeTotal"), "center");
      builder.add(builder.createLabelFor(property + "totalVoicemailUsage"), "center");
      builder.add(builder.createLabelFor(property + "totalAutoAttendantUsage"), "center");
      builder.add(builder.createLabelFor(property + "totalMusicUsage"), "center");
      builder.add(builder.createLabelFor(property + "unitTimeFree"), "center");

      Binding binding;

      for (int i = 0; i < this.numMemoryStats; i++) {
         // Paths index into the list; for i = 2 the box id path is memoryStats.list[2].boxId.
         property = "memoryStats.list[" + i + "].";
         builder.row();
         binding = bindingFactory.bindControl(new UnitLabel(), property + "boxId");
         // Enabled is set after binding, so it replaces whatever enabled state the control had
         // when it was bound.
         binding.getControl().setEnabled(true);
         builder.addSingle(binding, "center");

         binding = bindingFactory.bindControl(new TimeLabel(), property + "unitTimeTotal");
         builder.addSingle(binding, "center");

         // The voicemail column is not taken from the list entry. It comes from the voicemail
         // stats map, keyed by this row's box id as read at build time; for box id 3 the path ends
         // in valueMap[totalUsage][3].
         Object boxId = getValue(property + "boxId");
         String totalVMPath = "memoryStats.valueMap[voicemailStats].valueMap[totalUsage][" + boxId + "]";
         binding = bindingFactory.bindControl(new TimeLabel(), totalVMPath);
         binding.getControl().setEnabled(true);
         builder.addSingle(binding, "center");

         binding = bindingFactory.bindControl(new TimeLabel(), property + "totalAutoAttendantUsage");
         binding.getControl().setEnabled(true);
         builder.addSingle(binding, "center");

         binding = bindingFactory.bindControl(new TimeLabel(), property + "totalMusicUsage");
         binding.getControl().setEnabled(true);
         builder.addSingle(binding, "center");

         binding = bindingFactory.bindControl(new TimeLabel(), property + "unitTimeFree");
         binding.getControl().setEnabled(true);
         builder.addSingle(binding, "center");
      }

      builder.addTitleBorder("MemoryInfoForm.memoryStats.title");

      return builder.getForm();
   }

   private class UnitLabel extends JLabel {
      @Override
      public void setText(String text) {
         // The raw value becomes a message key with a UNIT_ prefix, so each box id needs a
         // matching message entry.
         super.setText(getMessage("UNIT_" + text));
      }
   }

   private class TimeLabel extends JLabel {
      @Override
      public void setText(String text) {
         // Null or empty text leaves the label blank. Any other text must be a decimal long, or
         // Long.parseLong throws NumberFormatException.
         String timeStr = "";
         if (text != null && text.length() != 0) {
            Long time = Long.parseLong(text);

            //convert from milleseconds to seconds
            time = time / 1000;

            // Integer division truncates, so 59999 ms becomes 59 s and shows as seconds only. For
            // 3725000 ms the value is 3725 s, which is not below 3600, so hours = 1, minutes =
            // (3725 / 60) % 60 = 2 and seconds = 5.
            if (time < 60) {
               timeStr = getMessage("NUM_SECONDS", new Object[] { time });
            } else if (time < 60 * 60) {
               long mins = time / 60;
               long secs = time % 60;
               timeStr = getMessage("NUM_MINUTES_AND_SECONDS", new Object[] { mins, secs });
            } else {
               long hours = time / 60 / 60;
               long mins = (time / 60) % 60;
               long secs = time % 60;
               // In this branch minutes or seconds can be zero; 3605 s gives 1, 0, 5. The
               // replaceAll below drops a zero only when it has a space before it and a space plus
               // a word after it, so a zero at the very start of the text stays.
               timeStr = getMessage("NUM_HOURS_MINUTES_AND_SECONDS", new Object[] { hours, mins, secs });
            }

            //Strip out 0 values from the text
            timeStr = timeStr.replaceAll("\\ 0\\ \\w*", "");
        }
        super.setText(timeStr);
      }
   }
}
