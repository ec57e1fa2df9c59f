/*
 * Fixed tables of call-handling targets and answered actions offered for each situation of a call
 * cascade, held as static arrays with no behavior. Single arrays give one list per situation,
 * while each two-dimensional table holds exactly three inner arrays, the shape that the DnDForm
 * and NoAnswerForm constructors take as options. Several inner arrays are shared between tables,
 * so editing one of them changes every table that refers to it. Entries within each array keep the
 * order written here for any code that iterates them.
 */
package com.welvotor.ui.form.callCascade;

import com.welvotor.model.CallCascadeAnsweredAction;
import com.welvotor.model.CallHandlingTargetType;

public class CallCascadeViewOptions {

	/**
	 * Same entries, in the same order, as autoAttendantDuring, but held in a separate array, so
	 * each list can be changed without touching the other.
	 */
	public static final CallHandlingTargetType administrationDialZero[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT, CallHandlingTargetType.RG,
	  CallHandlingTargetType.VM, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.QUEUE_RG, CallHandlingTargetType.ANN, CallHandlingTargetType.NAMEDIR,
	  CallHandlingTargetType.NOTHING };

	/**
	 * Differs from autoAttendantDuring by dropping VOIPLOC and NOTHING and ending with HUP
	 * instead.
	 */
	public static final CallHandlingTargetType autoAttendantAfter[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT, CallHandlingTargetType.RG,
	  CallHandlingTargetType.VM, CallHandlingTargetType.AA, CallHandlingTargetType.QUEUE_RG,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.NAMEDIR, CallHandlingTargetType.HUP };

	public static final CallHandlingTargetType autoAttendantDuring[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT, CallHandlingTargetType.RG,
	  CallHandlingTargetType.VM, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.QUEUE_RG, CallHandlingTargetType.ANN, CallHandlingTargetType.NAMEDIR,
	  CallHandlingTargetType.NOTHING };

	/**
	 * The shortest target list: only the two extension kinds, plus NOTHING and HUP.
	 */
	public static final CallHandlingTargetType autoAttendantFax[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT, CallHandlingTargetType.NOTHING,
	  CallHandlingTargetType.HUP};

	/**
	 * AA comes first in this list, and QUEUE_RG and VOIPLOC are left out.
	 */
	public static final CallHandlingTargetType voicemail[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.AA, CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.VM, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.NAMEDIR, CallHandlingTargetType.NOTHING };

	/**
	 * Local extensions and ring groups get the same two actions, CONNECT then CALLERNAME, but in
	 * separate arrays.
	 */
	public static final CallCascadeAnsweredAction[] answeredComboLocalExtension = new CallCascadeAnsweredAction[] {
		CallCascadeAnsweredAction.CONNECT,
		CallCascadeAnsweredAction.CALLERNAME };

	/**
	 * Only the remote extension list adds AR_PROMPT, placed between CONNECT and CALLERNAME.
	 */
	public static final CallCascadeAnsweredAction[] answeredComboRemoteExtension = new CallCascadeAnsweredAction[] {
		CallCascadeAnsweredAction.CONNECT,
		CallCascadeAnsweredAction.AR_PROMPT,
		CallCascadeAnsweredAction.CALLERNAME };

	public static final CallCascadeAnsweredAction[] answeredComboRingGroup = new CallCascadeAnsweredAction[] {
		CallCascadeAnsweredAction.CONNECT,
		CallCascadeAnsweredAction.CALLERNAME };

	/**
	 * answered1 and answered2 hold identical entries but are distinct arrays, so each row of the
	 * answered table can be edited on its own.
	 */
	private static final CallHandlingTargetType answered1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP};

	private static final CallHandlingTargetType answered2[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };

	/**
	 * The third row narrows to four targets, VM, AA, ANN and HUP; busy3, noAnswer3 and
	 * doNotDisturb3 have the same content in their own arrays.
	 */
	private static final CallHandlingTargetType answered3[] = new CallHandlingTargetType[] {
	 CallHandlingTargetType.VM, CallHandlingTargetType.AA,
	 CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };

	/**
	 * Three rows, indexed 0 to 2, in the order answered1, answered2, answered3.
	 */
	public static final CallHandlingTargetType answered[][] = new CallHandlingTargetType[][] {
		answered1, answered2, answered3 };

	/**
	 * Only the first no-answer row includes NOTHING, between VOIPLOC and ANN; noAnswer2 is the
	 * same list without it.
	 */
	private static final CallHandlingTargetType noAnswer1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.NOTHING, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.HUP };

	/**
	 * Also used as the second row of ringGroupNoAnswer, so changes here show up in both tables.
	 */
	private static final CallHandlingTargetType noAnswer2[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };

	/**
	 * Also used as the third row of ringGroupNoAnswer.
	 */
	private static final CallHandlingTargetType noAnswer3[] = new CallHandlingTargetType[] {
	 CallHandlingTargetType.VM,
	  CallHandlingTargetType.AA, CallHandlingTargetType.ANN, CallHandlingTargetType.HUP};

	public static final CallHandlingTargetType noAnswer[][] = new CallHandlingTargetType[][] {
		noAnswer1, noAnswer2, noAnswer3 };

	/**
	 * The first and second do-not-disturb rows match each other and answered1 in content, but they
	 * are separate arrays.
	 */
	private static final CallHandlingTargetType doNotDisturb1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };

	private static final CallHandlingTargetType doNotDisturb2[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM,
	  CallHandlingTargetType.LEXT, CallHandlingTargetType.REXT,
	  CallHandlingTargetType.RG, CallHandlingTargetType.AA, CallHandlingTargetType.VOIPLOC,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };

	private static final CallHandlingTargetType doNotDisturb3[] = new CallHandlingTargetType[] {
	 CallHandlingTargetType.VM,
	  CallHandlingTargetType.AA, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.HUP };

	/**
	 * None of these rows is shared with another table, so changes stay local to doNotDisturb.
	 */
	public static final CallHandlingTargetType doNotDisturb[][] = new CallHandlingTargetType[][] {
		doNotDisturb1, doNotDisturb2, doNotDisturb3 };


	/**
	 * Ends with NOTHING and has neither ANN nor HUP.
	 */
	public static final CallHandlingTargetType hotlineAccess[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.NOTHING };


	/**
	 * busy2 and busy3 are shared as the second and third rows of localExtensionBusy,
	 * remoteExtensionBusy and ringGroupBusy, so an edit to either one affects all three tables.
	 */
	private static final CallHandlingTargetType busy2[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.HUP };

	private static final CallHandlingTargetType busy3[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.AA,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.HUP };


	/**
	 * This is the only first row that offers CW and QUEUE_EXT; like the other busy first rows, it
	 * adds BUSY just before HUP.
	 */
	private static final CallHandlingTargetType localExtensionBusy1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.CW,
	  CallHandlingTargetType.QUEUE_EXT, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.BUSY, CallHandlingTargetType.HUP };

	public static final CallHandlingTargetType localExtensionBusy[][] = new CallHandlingTargetType[][] {
		localExtensionBusy1, busy2, busy3 };


	/**
	 * Same as localExtensionBusy1 without CW and QUEUE_EXT.
	 */
	private static final CallHandlingTargetType remoteExtensionBusy1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.BUSY, CallHandlingTargetType.HUP };

	public static final CallHandlingTargetType remoteExtensionBusy[][] = new CallHandlingTargetType[][] {
		remoteExtensionBusy1, busy2, busy3 };


	/**
	 * Same as remoteExtensionBusy1 with QUEUE_RG inserted after VOIPLOC.
	 */
	private static final CallHandlingTargetType ringGroupBusy1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.QUEUE_RG,
	  CallHandlingTargetType.ANN, CallHandlingTargetType.BUSY, CallHandlingTargetType.HUP };

	public static final CallHandlingTargetType ringGroupBusy[][] = new CallHandlingTargetType[][] {
		ringGroupBusy1, busy2, busy3 };

	/**
	 * Same as noAnswer1 with QUEUE_RG inserted after VOIPLOC.
	 */
	private static final CallHandlingTargetType ringGroupNoAnswer1[] = new CallHandlingTargetType[] {
	  CallHandlingTargetType.VM, CallHandlingTargetType.LEXT,
	  CallHandlingTargetType.REXT, CallHandlingTargetType.RG, CallHandlingTargetType.AA,
	  CallHandlingTargetType.VOIPLOC, CallHandlingTargetType.QUEUE_RG,
	  CallHandlingTargetType.NOTHING, CallHandlingTargetType.ANN,
	  CallHandlingTargetType.HUP };

	/**
	 * Only the first row is specific to ring groups; rows 1 and 2 are the same array objects used
	 * in noAnswer.
	 */
	public static final CallHandlingTargetType ringGroupNoAnswer[][] = new CallHandlingTargetType[][] {
		ringGroupNoAnswer1, noAnswer2, noAnswer3 };

}
