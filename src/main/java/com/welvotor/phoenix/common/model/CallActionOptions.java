/*
 * Static tables of the call actions and answered actions offered for each call-handling setting.
 * Each one-dimensional array is a fixed list of enum constants. The two-dimensional tables
 * (answered, noAnswer, doNotDisturb and the three busy tables) each group three lists, one per
 * position, indexed 0 to 2. Their lists shrink or stay the same size from first to third, and
 * every third list is VM, AA, ANN, HUP. Being final fixes only the array references, so every
 * reader sees the same element storage, and the busy tables share busy2 and busy3 as the same
 * objects.
 */
package com.welvotor.phoenix.common.model;

public class CallActionOptions {
    /**
     * Offers VOIPLOC, QUEUE_RG, NAMEDIR and NOTHING but no HUP.
     */
    public static final CallAction[] administrationDialZero              = new CallAction[] { CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.VM,
                                                                           CallAction.AA, CallAction.VOIPLOC, CallAction.QUEUE_RG,
                                                                           CallAction.ANN, CallAction.NAMEDIR, CallAction.NOTHING };
    /**
     * Differs from autoAttendantDuring: it ends with HUP and drops VOIPLOC and NOTHING, while the
     * during list has both of those and no HUP.
     */
    public static final CallAction[] autoAttendantAfter                  = new CallAction[] { CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.VM, CallAction.AA,
                                                                           CallAction.QUEUE_RG, CallAction.ANN, CallAction.NAMEDIR, CallAction.HUP };
    public static final CallAction[] autoAttendantDuring                 = new CallAction[] { CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.VM, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.QUEUE_RG, CallAction.ANN, CallAction.NAMEDIR,
                                                                           CallAction.NOTHING };
    /**
     * The shortest auto-attendant list, and the only one holding both NOTHING and HUP.
     */
    public static final CallAction[] autoAttendantFax                    = new CallAction[] { CallAction.LEXT, CallAction.REXT, CallAction.NOTHING, CallAction.HUP };
    /**
     * Puts AA first. callRoutingMode2 and callRoutingHolidayMode are four-entry lists of the same
     * actions, with the holiday list placing VM ahead of AA.
     */
    public static final CallAction[] callRoutingMode1                    = new CallAction[] { CallAction.AA, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.VM,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.NOTHING };
    public static final CallAction[] callRoutingMode2                    = new CallAction[] { CallAction.AA, CallAction.VM, CallAction.ANN, CallAction.NOTHING };
    public static final CallAction[] callRoutingHolidayMode              = new CallAction[] { CallAction.VM, CallAction.AA, CallAction.ANN, CallAction.NOTHING };
    /**
     * Matches callRoutingMode1 except that NAMEDIR takes the place of VOIPLOC and comes after ANN.
     */
    public static final CallAction[] voicemail                           = new CallAction[] { CallAction.AA, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.VM,
                                                                           CallAction.ANN, CallAction.NAMEDIR, CallAction.NOTHING };

    /**
     * Only the remote-extension combo adds AR_PROMPT; the local-extension and ring-group combos
     * are both CONNECT then CALLERNAME.
     */
    public static final AnsweredAction[] answeredComboLocalExtension     = new AnsweredAction[] { AnsweredAction.CONNECT, AnsweredAction.CALLERNAME };
    public static final AnsweredAction[] answeredComboRemoteExtension    = new AnsweredAction[] { AnsweredAction.CONNECT, AnsweredAction.AR_PROMPT, AnsweredAction.CALLERNAME };
    public static final AnsweredAction[] answeredComboRingGroup          = new AnsweredAction[] { AnsweredAction.CONNECT, AnsweredAction.CALLERNAME };

    /**
     * answered1 and answered2 hold the same constants in the same order but are separate arrays,
     * so an edit to one leaves the other unchanged.
     */
    public static final CallAction[] answered1                           = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] answered2                           = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] answered3                           = new CallAction[] { CallAction.VM, CallAction.AA, CallAction.ANN, CallAction.HUP };
    /**
     * Element i holds the options for position i, so answered[0] is answered1 and answered[2] is
     * the four-entry answered3.
     */
    public static final CallAction[][] answered                          = new CallAction[][] { answered1, answered2, answered3 };
    /**
     * Of all the per-position lists in the three-level tables, only this one includes NOTHING,
     * placed before ANN.
     */
    public static final CallAction[] noAnswer1                           = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.NOTHING, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] noAnswer2                           = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] noAnswer3                           = new CallAction[] { CallAction.VM, CallAction.AA, CallAction.ANN, CallAction.HUP };
    public static final CallAction[][] noAnswer                          = new CallAction[][] { noAnswer1, noAnswer2, noAnswer3 };

    /**
     * The do-not-disturb lists match the answered lists element for element, again as separate
     * arrays.
     */
    public static final CallAction[] doNotDisturb1                       = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] doNotDisturb2                       = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };

    public static final CallAction[] doNotDisturb3                       = new CallAction[] { CallAction.VM, CallAction.AA, CallAction.ANN, CallAction.HUP };
    public static final CallAction[][] doNotDisturb                      = new CallAction[][] { doNotDisturb1, doNotDisturb2, doNotDisturb3 };
    /**
     * Unlike the per-position lists, it has no ANN or HUP and ends with NOTHING.
     */
    public static final CallAction[] hotlineAccess                       = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.NOTHING };

    /**
     * busy2 and busy3 are shared by reference by localExtensionBusy, remoteExtensionBusy and
     * ringGroupBusy, so a change to either alters all three tables at once.
     */
    public static final CallAction[] busy2                               = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.HUP };
    public static final CallAction[] busy3                               = new CallAction[] { CallAction.VM, CallAction.AA, CallAction.ANN, CallAction.HUP };
    /**
     * The only list offering CW and QUEUE_EXT. Each of the three busy first lists puts BUSY just
     * before HUP.
     */
    public static final CallAction[] localExtensionBusy1                 = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.CW, CallAction.QUEUE_EXT, CallAction.ANN, CallAction.BUSY,
                                                                           CallAction.HUP };
    public static final CallAction[][] localExtensionBusy                = new CallAction[][] { localExtensionBusy1, busy2, busy3 };
    public static final CallAction[] remoteExtensionBusy1                = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.ANN, CallAction.BUSY, CallAction.HUP };
    public static final CallAction[][] remoteExtensionBusy               = new CallAction[][] { remoteExtensionBusy1, busy2, busy3 };
    /**
     * Adds QUEUE_RG before ANN, which the other busy first lists lack.
     */
    public static final CallAction[] ringGroupBusy1                      = new CallAction[] { CallAction.VM, CallAction.LEXT, CallAction.REXT, CallAction.RG, CallAction.AA,
                                                                           CallAction.VOIPLOC, CallAction.QUEUE_RG, CallAction.ANN, CallAction.BUSY, CallAction.HUP };
    public static final CallAction[][] ringGroupBusy                     = new CallAction[][] { ringGroupBusy1, busy2, busy3 };

}
