/*
 * Turns an Android layout resource id plus its inflated root view into a generated ViewDataBinding
 * object. The static table INTERNAL_LAYOUT_ID_LOOKUP translates each resource id into a dense id
 * from 1 to 73. b looks up that dense id and requires the view to carry a tag. It then divides the
 * dense id into groups of fifty to pick bindLayoutGroupOne or bindLayoutGroupTwo, where a switch
 * case checks the tag against one expected string and either constructs the binding or throws. The
 * table is filled once during class initialization and is only read afterwards by b and c, so
 * calls need no particular order.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides a, b and c from the superclass. The LAYOUT_ constants below are the dense ids,
 * numbered 1 to 73 with no gaps. They are the values of the lookup table and the case labels of
 * both group methods, so all three must stay in step.
 */
public class LayoutDataBinderMapper extends s4 {
    /**
     * Dense ids start at 1 rather than 0 because SparseIntArray.get returns 0 for a key it does
     * not hold, and b treats any value not above 0 as an unknown layout. To add a layout, add a
     * constant, a put in the static block, and a case in the group method that (id - 1) / 50
     * selects.
     */
    private static final int LAYOUT_ACTIVITYBASE = 1;

    private static final int LAYOUT_ACTIVITYEDITLYRICSDRAFT = 2;

    private static final int LAYOUT_ACTIVITYSUGGESTFOLLOW = 3;

    private static final int LAYOUT_BASEPROFILEFRAGMENT = 4;

    private static final int LAYOUT_BEATLISTITEM = 5;

    private static final int LAYOUT_FRAGMENTADD = 6;

    private static final int LAYOUT_FRAGMENTAUDIOVIDEOTYPESELECTION = 7;

    private static final int LAYOUT_FRAGMENTBASEFEEDPAGE = 8;

    private static final int LAYOUT_FRAGMENTBEATS = 9;

    private static final int LAYOUT_FRAGMENTBEATSPAGE = 10;

    private static final int LAYOUT_FRAGMENTBLOCKEDUSERS = 11;

    private static final int LAYOUT_FRAGMENTCHATSINGLE = 12;

    private static final int LAYOUT_FRAGMENTCHATSINGLENEW = 13;

    private static final int LAYOUT_FRAGMENTCHATSLISTPRIVATE = 14;

    private static final int LAYOUT_FRAGMENTDIALOGMIXINGSURVEY = 15;

    private static final int LAYOUT_FRAGMENTDIALOGPRERECORDINGOPTIONS = 16;

    private static final int LAYOUT_FRAGMENTDRAFTS = 17;

    private static final int LAYOUT_FRAGMENTDRAFTSPAGE = 18;

    private static final int LAYOUT_FRAGMENTEDITPROFILE = 19;

    private static final int LAYOUT_FRAGMENTFEEDPREVIEW = 20;

    private static final int LAYOUT_FRAGMENTHASHTAGDETAILS = 21;

    private static final int LAYOUT_FRAGMENTPROFILESECTION = 22;

    private static final int LAYOUT_FRAGMENTSETTINGSLIST = 23;

    private static final int LAYOUT_FRAGMENTUSERLISTPAGE = 24;

    private static final int LAYOUT_FRAGMENTVIDEOPLAYER = 25;

    private static final int LAYOUT_LAYOUTDIALOGLISTITEM = 26;

    private static final int LAYOUT_LAYOUTDIALOGTITLE = 27;

    private static final int LAYOUT_LAYOUTDIVIDER = 28;

    private static final int LAYOUT_LAYOUTLISTITEMCHATMESSAGE = 29;

    private static final int LAYOUT_LAYOUTLISTITEMCONTESTTRACK = 30;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERHASHTAG = 31;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYBATTLE = 32;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYBEAT = 33;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYCREW = 34;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYFEATUREDUSER = 35;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDBATTLECOLLAB = 36;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDTRACK = 37;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONBATTLES = 38;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONUSERS = 39;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYTOPCHART = 40;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSER = 41;

    private static final int LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSERWINNER = 42;

    private static final int LAYOUT_LAYOUTLISTITEMDRAFTLYRICS = 43;

    private static final int LAYOUT_LAYOUTLISTITEMDRAFTMEDIA = 44;

    private static final int LAYOUT_LAYOUTLISTITEMEFFECTPRESET = 45;

    private static final int LAYOUT_LAYOUTLISTITEMFACEBOOKNATIVEAD = 46;

    private static final int LAYOUT_LAYOUTLISTITEMFEEDBATTLE = 47;

    private static final int LAYOUT_LAYOUTLISTITEMFEEDMENTION = 48;

    private static final int LAYOUT_LAYOUTLISTITEMFEEDNEWS = 49;

    /**
     * 50 is the last dense id handled by bindLayoutGroupOne, since (50 - 1) / 50 = 0. The next
     * constant, 51, gives (51 - 1) / 50 = 1 and belongs to bindLayoutGroupTwo.
     */
    private static final int LAYOUT_LAYOUTLISTITEMFEEDPHOTO = 50;

    /**
     * First id of the second group. Renumbering any constant across the 50/51 boundary means
     * moving its case to the other group method, or b will route it where no case matches and
     * return null.
     */
    private static final int LAYOUT_LAYOUTLISTITEMFEEDTEXT = 51;

    private static final int LAYOUT_LAYOUTLISTITEMFEEDTRACK = 52;

    private static final int LAYOUT_LAYOUTLISTITEMJUDGESELECTED = 53;

    private static final int LAYOUT_LAYOUTLISTITEMMENTIONCANDIDATE = 54;

    private static final int LAYOUT_LAYOUTLISTITEMONBOARDINGTOP = 55;

    private static final int LAYOUT_LAYOUTLISTITEMPRIVATECHAT = 56;

    private static final int LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTNOTREACHED = 57;

    private static final int LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTREACHED = 58;

    private static final int LAYOUT_LAYOUTLISTITEMTOPHEADER = 59;

    private static final int LAYOUT_LAYOUTLISTITEMTOPONEROW = 60;

    private static final int LAYOUT_LAYOUTLISTITEMUSER = 61;

    private static final int LAYOUT_LAYOUTLISTVIEWLOADMOREFOOTER = 62;

    private static final int LAYOUT_LAYOUTNEWSIVWV = 63;

    private static final int LAYOUT_LAYOUTPLAYLISTARTISTS = 64;

    private static final int LAYOUT_LAYOUTPROFILEBACKGROUND = 65;

    private static final int LAYOUT_LAYOUTPROFILECENTERINFO = 66;

    private static final int LAYOUT_LAYOUTPROFILEHEADER = 67;

    private static final int LAYOUT_LAYOUTPROGRESSDEFAULT = 68;

    private static final int LAYOUT_LAYOUTSHOPPRICEBOTTOMBUTTONS = 69;

    private static final int LAYOUT_LAYOUTTSHIRTPAGE = 70;

    private static final int LAYOUT_PROGRESSBARCUSTOM = 71;

    private static final int LAYOUT_PROGRESSBARTRANSPARENT = 72;

    /**
     * Highest dense id: (73 - 1) / 50 = 1, so group two covers 51 to 73. Ids up to 100 would still
     * fit there. An id of 101 would give 100 / 50 = 2, which b's switch has no case for, so it
     * would need a third group method.
     */
    private static final int LAYOUT_VIEWPROGRESSCIRCLE = 73;

    /**
     * Keys are layout resource ids from R.layout and values are the dense ids above. The initial
     * capacity of 73 equals the number of puts in the static block, so the array does not have to
     * grow while it is filled.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(73);

    static {
        // Each put links one resource id to one dense id. A second put with the same resource id
        // would silently replace the first. Put order has no effect on lookups, because
        // SparseIntArray keeps its keys sorted and searches them.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.activity_base, LAYOUT_ACTIVITYBASE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.activity_edit_lyrics_draft, LAYOUT_ACTIVITYEDITLYRICSDRAFT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.activity_suggest_follow, LAYOUT_ACTIVITYSUGGESTFOLLOW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.base_profile_fragment, LAYOUT_BASEPROFILEFRAGMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.beat_list_item, LAYOUT_BEATLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_add, LAYOUT_FRAGMENTADD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_audio_video_type_selection, LAYOUT_FRAGMENTAUDIOVIDEOTYPESELECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_base_feed_page, LAYOUT_FRAGMENTBASEFEEDPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_beats, LAYOUT_FRAGMENTBEATS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_beats_page, LAYOUT_FRAGMENTBEATSPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_blocked_users, LAYOUT_FRAGMENTBLOCKEDUSERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_chat_single, LAYOUT_FRAGMENTCHATSINGLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_chat_single_new, LAYOUT_FRAGMENTCHATSINGLENEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_chats_list_private, LAYOUT_FRAGMENTCHATSLISTPRIVATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_dialog_mixing_survey, LAYOUT_FRAGMENTDIALOGMIXINGSURVEY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_dialog_prerecording_options, LAYOUT_FRAGMENTDIALOGPRERECORDINGOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_drafts, LAYOUT_FRAGMENTDRAFTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_drafts_page, LAYOUT_FRAGMENTDRAFTSPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_edit_profile, LAYOUT_FRAGMENTEDITPROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_feed_preview, LAYOUT_FRAGMENTFEEDPREVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_hashtag_details, LAYOUT_FRAGMENTHASHTAGDETAILS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_profile_section, LAYOUT_FRAGMENTPROFILESECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_settings_list, LAYOUT_FRAGMENTSETTINGSLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_user_list_page, LAYOUT_FRAGMENTUSERLISTPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.fragment_video_player, LAYOUT_FRAGMENTVIDEOPLAYER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_dialog_list_item, LAYOUT_LAYOUTDIALOGLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_dialog_title, LAYOUT_LAYOUTDIALOGTITLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_divider, LAYOUT_LAYOUTDIVIDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_chat_message, LAYOUT_LAYOUTLISTITEMCHATMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_contest_track, LAYOUT_LAYOUTLISTITEMCONTESTTRACK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discover_hashtag, LAYOUT_LAYOUTLISTITEMDISCOVERHASHTAG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_battle, LAYOUT_LAYOUTLISTITEMDISCOVERYBATTLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_beat, LAYOUT_LAYOUTLISTITEMDISCOVERYBEAT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_crew, LAYOUT_LAYOUTLISTITEMDISCOVERYCREW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_featured_user, LAYOUT_LAYOUTLISTITEMDISCOVERYFEATUREDUSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_feed_battle_collab, LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDBATTLECOLLAB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_feed_track, LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDTRACK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_section_battles, LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONBATTLES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_section_users, LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONUSERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_top_chart, LAYOUT_LAYOUTLISTITEMDISCOVERYTOPCHART);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_top_user, LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_discovery_top_user_winner, LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSERWINNER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_draft_lyrics, LAYOUT_LAYOUTLISTITEMDRAFTLYRICS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_draft_media, LAYOUT_LAYOUTLISTITEMDRAFTMEDIA);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_effect_preset, LAYOUT_LAYOUTLISTITEMEFFECTPRESET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_facebook_native_ad, LAYOUT_LAYOUTLISTITEMFACEBOOKNATIVEAD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_battle, LAYOUT_LAYOUTLISTITEMFEEDBATTLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_mention, LAYOUT_LAYOUTLISTITEMFEEDMENTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_news, LAYOUT_LAYOUTLISTITEMFEEDNEWS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_photo, LAYOUT_LAYOUTLISTITEMFEEDPHOTO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_text, LAYOUT_LAYOUTLISTITEMFEEDTEXT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_feed_track, LAYOUT_LAYOUTLISTITEMFEEDTRACK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_judge_selected, LAYOUT_LAYOUTLISTITEMJUDGESELECTED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_mention_candidate, LAYOUT_LAYOUTLISTITEMMENTIONCANDIDATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_onboarding_top, LAYOUT_LAYOUTLISTITEMONBOARDINGTOP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_private_chat, LAYOUT_LAYOUTLISTITEMPRIVATECHAT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_profile_achievement_not_reached, LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTNOTREACHED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_profile_achievement_reached, LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTREACHED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_top_header, LAYOUT_LAYOUTLISTITEMTOPHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_top_one_row, LAYOUT_LAYOUTLISTITEMTOPONEROW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_item_user, LAYOUT_LAYOUTLISTITEMUSER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_list_view_load_more_footer, LAYOUT_LAYOUTLISTVIEWLOADMOREFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_news_iv_wv, LAYOUT_LAYOUTNEWSIVWV);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_playlist_artists, LAYOUT_LAYOUTPLAYLISTARTISTS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_profile_background, LAYOUT_LAYOUTPROFILEBACKGROUND);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_profile_center_info, LAYOUT_LAYOUTPROFILECENTERINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_profile_header, LAYOUT_LAYOUTPROFILEHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_progress_default, LAYOUT_LAYOUTPROGRESSDEFAULT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_shop_price_bottom_buttons, LAYOUT_LAYOUTSHOPPRICEBOTTOMBUTTONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.layout_tshirt_page, LAYOUT_LAYOUTTSHIRTPAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.progressbar_custom, LAYOUT_PROGRESSBARCUSTOM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.progressbar_transparent, LAYOUT_PROGRESSBARTRANSPARENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.zenratra.battleme.R.layout.view_progress_circle, LAYOUT_VIEWPROGRESSCIRCLE);
    }

    /**
     * Builds the binding for dense ids 1 to 50. b has already rejected a null tag before calling
     * here. Each case either returns a new binding built from the component and view, or throws
     * IllegalArgumentException naming the layout and the tag it received. No case falls through to
     * the next.
     */
    public final ViewDataBinding bindLayoutGroupOne(u4 bindingComponent, View view,
            int localizedLayoutId, Object tag) {
        // Switches on the dense id, not the resource id, so every case label is one of the
        // constant ints declared above.
        switch(localizedLayoutId) {
            case LAYOUT_ACTIVITYBASE: {
                // The literal is on the left of equals, so a tag of another type or a null tag
                // just compares false and reaches the throw, with no cast or NullPointerException.
                // For example, an Integer tag of 5 lands in the exception below.
                if ("layout/activity_base_0".equals(tag)) {
                    return new ActivityBaseBinding(bindingComponent, view);
                }
                // Reached by any tag other than the exact expected string, including the same
                // layout name with a different suffix. The message appends the received tag
                // through string concatenation, so the actual value shows up in the stack trace.
                throw new IllegalArgumentException("The tag for activity_base is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYEDITLYRICSDRAFT: {
                if ("layout/activity_edit_lyrics_draft_0".equals(tag)) {
                    return new ActivityEditLyricsDraftBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_edit_lyrics_draft is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYSUGGESTFOLLOW: {
                if ("layout/activity_suggest_follow_0".equals(tag)) {
                    return new ActivitySuggestFollowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_suggest_follow is invalid. Received: " + tag);
            }
            case LAYOUT_BASEPROFILEFRAGMENT: {
                if ("layout/base_profile_fragment_0".equals(tag)) {
                    return new BaseProfileFragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for base_profile_fragment is invalid. Received: " + tag);
            }
            case LAYOUT_BEATLISTITEM: {
                if ("layout/beat_list_item_0".equals(tag)) {
                    return new BeatListItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for beat_list_item is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTADD: {
                if ("layout/fragment_add_0".equals(tag)) {
                    // For fragment_add, b computes dense id 6, then (6 - 1) / 50 = 0 selects this
                    // method. A view tagged "layout/fragment_add_0" then yields a new
                    // FragmentAddBinding.
                    return new FragmentAddBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_add is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTAUDIOVIDEOTYPESELECTION: {
                if ("layout/fragment_audio_video_type_selection_0".equals(tag)) {
                    return new FragmentAudioVideoTypeSelectionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_audio_video_type_selection is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTBASEFEEDPAGE: {
                if ("layout/fragment_base_feed_page_0".equals(tag)) {
                    return new FragmentBaseFeedPageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_base_feed_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTBEATS: {
                if ("layout/fragment_beats_0".equals(tag)) {
                    return new FragmentBeatsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_beats is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTBEATSPAGE: {
                if ("layout/fragment_beats_page_0".equals(tag)) {
                    return new FragmentBeatsPageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_beats_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTBLOCKEDUSERS: {
                if ("layout/fragment_blocked_users_0".equals(tag)) {
                    return new FragmentBlockedUsersBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_blocked_users is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTCHATSINGLE: {
                if ("layout/fragment_chat_single_0".equals(tag)) {
                    return new FragmentChatSingleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_chat_single is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTCHATSINGLENEW: {
                if ("layout/fragment_chat_single_new_0".equals(tag)) {
                    return new FragmentChatSingleNewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_chat_single_new is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTCHATSLISTPRIVATE: {
                if ("layout/fragment_chats_list_private_0".equals(tag)) {
                    return new FragmentChatsListPrivateBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_chats_list_private is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTDIALOGMIXINGSURVEY: {
                if ("layout/fragment_dialog_mixing_survey_0".equals(tag)) {
                    return new FragmentDialogMixingSurveyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_dialog_mixing_survey is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTDIALOGPRERECORDINGOPTIONS: {
                if ("layout/fragment_dialog_prerecording_options_0".equals(tag)) {
                    return new FragmentDialogPrerecordingOptionsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_dialog_prerecording_options is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTDRAFTS: {
                if ("layout/fragment_drafts_0".equals(tag)) {
                    return new FragmentDraftsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_drafts is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTDRAFTSPAGE: {
                if ("layout/fragment_drafts_page_0".equals(tag)) {
                    return new FragmentDraftsPageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_drafts_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTEDITPROFILE: {
                if ("layout/fragment_edit_profile_0".equals(tag)) {
                    return new FragmentEditProfileBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_edit_profile is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTFEEDPREVIEW: {
                if ("layout/fragment_feed_preview_0".equals(tag)) {
                    return new FragmentFeedPreviewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_feed_preview is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTHASHTAGDETAILS: {
                if ("layout/fragment_hashtag_details_0".equals(tag)) {
                    return new FragmentHashtagDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_hashtag_details is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTPROFILESECTION: {
                if ("layout/fragment_profile_section_0".equals(tag)) {
                    return new FragmentProfileSectionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_profile_section is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTSETTINGSLIST: {
                if ("layout/fragment_settings_list_0".equals(tag)) {
                    return new FragmentSettingsListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_settings_list is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTUSERLISTPAGE: {
                if ("layout/fragment_user_list_page_0".equals(tag)) {
                    return new FragmentUserListPageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_user_list_page is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTVIDEOPLAYER: {
                if ("layout/fragment_video_player_0".equals(tag)) {
                    return new FragmentVideoPlayerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_video_player is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTDIALOGLISTITEM: {
                if ("layout/layout_dialog_list_item_0".equals(tag)) {
                    return new LayoutDialogListItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_dialog_list_item is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTDIALOGTITLE: {
                if ("layout/layout_dialog_title_0".equals(tag)) {
                    return new LayoutDialogTitleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_dialog_title is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTDIVIDER: {
                if ("layout/layout_divider_0".equals(tag)) {
                    return new LayoutDividerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_divider is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMCHATMESSAGE: {
                if ("layout/layout_list_item_chat_message_0".equals(tag)) {
                    return new LayoutListItemChatMessageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_chat_message is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMCONTESTTRACK: {
                if ("layout/layout_list_item_contest_track_0".equals(tag)) {
                    return new LayoutListItemContestTrackBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_contest_track is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERHASHTAG: {
                if ("layout/layout_list_item_discover_hashtag_0".equals(tag)) {
                    return new LayoutListItemDiscoverHashtagBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discover_hashtag is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYBATTLE: {
                if ("layout/layout_list_item_discovery_battle_0".equals(tag)) {
                    return new LayoutListItemDiscoveryBattleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_battle is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYBEAT: {
                if ("layout/layout_list_item_discovery_beat_0".equals(tag)) {
                    return new LayoutListItemDiscoveryBeatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_beat is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYCREW: {
                if ("layout/layout_list_item_discovery_crew_0".equals(tag)) {
                    return new LayoutListItemDiscoveryCrewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_crew is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYFEATUREDUSER: {
                if ("layout/layout_list_item_discovery_featured_user_0".equals(tag)) {
                    return new LayoutListItemDiscoveryFeaturedUserBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_featured_user is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDBATTLECOLLAB: {
                if ("layout/layout_list_item_discovery_feed_battle_collab_0".equals(tag)) {
                    // The expected tag names the layout
                    // layout_list_item_discovery_feed_battle_collab, but the class constructed is
                    // VsContentBinding. The pairing exists only in this case, so a rename on
                    // either side must be made here too.
                    return new VsContentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_feed_battle_collab is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYFEEDTRACK: {
                if ("layout/layout_list_item_discovery_feed_track_0".equals(tag)) {
                    return new LayoutListItemDiscoveryFeedTrackBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_feed_track is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONBATTLES: {
                if ("layout/layout_list_item_discovery_section_battles_0".equals(tag)) {
                    // Here too the binding class name does not follow the layout name. This case
                    // alone decides that layout_list_item_discovery_section_battles produces
                    // DiscoveryBattleBinding.
                    return new DiscoveryBattleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_section_battles is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYSECTIONUSERS: {
                if ("layout/layout_list_item_discovery_section_users_0".equals(tag)) {
                    // layout_list_item_discovery_section_users is paired with HeaderContentBinding
                    // in this case only. Keep the tag literal and the class in step when editing.
                    return new HeaderContentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_section_users is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYTOPCHART: {
                if ("layout/layout_list_item_discovery_top_chart_0".equals(tag)) {
                    // layout_list_item_discovery_top_chart yields PodiumItemBinding. The tag
                    // string still uses the layout's own file name.
                    return new PodiumItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_top_chart is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSER: {
                if ("layout/layout_list_item_discovery_top_user_0".equals(tag)) {
                    return new LayoutListItemDiscoveryTopUserBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_top_user is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDISCOVERYTOPUSERWINNER: {
                if ("layout/layout_list_item_discovery_top_user_winner_0".equals(tag)) {
                    return new LayoutListItemDiscoveryTopUserWinnerBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_discovery_top_user_winner is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDRAFTLYRICS: {
                if ("layout/layout_list_item_draft_lyrics_0".equals(tag)) {
                    return new LayoutListItemDraftLyricsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_draft_lyrics is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMDRAFTMEDIA: {
                if ("layout/layout_list_item_draft_media_0".equals(tag)) {
                    return new LayoutListItemDraftMediaBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_draft_media is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMEFFECTPRESET: {
                if ("layout/layout_list_item_effect_preset_0".equals(tag)) {
                    return new LayoutListItemEffectPresetBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_effect_preset is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFACEBOOKNATIVEAD: {
                if ("layout/layout_list_item_facebook_native_ad_0".equals(tag)) {
                    // This layout's binding class is ActivityBinding. Its name shares nothing with
                    // the layout, so search for this case rather than the class name when tracing
                    // which view it binds.
                    return new ActivityBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_facebook_native_ad is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFEEDBATTLE: {
                if ("layout/layout_list_item_feed_battle_0".equals(tag)) {
                    return new LayoutListItemFeedBattleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_battle is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFEEDMENTION: {
                if ("layout/layout_list_item_feed_mention_0".equals(tag)) {
                    return new LayoutListItemFeedMentionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_mention is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFEEDNEWS: {
                if ("layout/layout_list_item_feed_news_0".equals(tag)) {
                    return new LayoutListItemFeedNewsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_news is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFEEDPHOTO: {
                // Last case of group one (dense id 50). An id added after it at 51 or above
                // belongs in bindLayoutGroupTwo, not here.
                if ("layout/layout_list_item_feed_photo_0".equals(tag)) {
                    return new LayoutListItemFeedPhotoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_photo is invalid. Received: " + tag);
            }
        }
        // Reached only when the dense id matches none of the cases, which b never causes because
        // every id from 1 to 50 has a case. A direct call with, say, 60 ends here and returns
        // null.
        return null;
    }

    /**
     * Same pattern as bindLayoutGroupOne, for dense ids 51 to 73. b sends an id here when (id - 1)
     * / 50 equals 1, and the tag it passes is already known to be non-null.
     */
    public final ViewDataBinding bindLayoutGroupTwo(u4 bindingComponent, View view,
            int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            // Dense id 51 is the smallest value for which (id - 1) / 50 reaches 1, which makes
            // this the first case b can route here.
            case LAYOUT_LAYOUTLISTITEMFEEDTEXT: {
                if ("layout/layout_list_item_feed_text_0".equals(tag)) {
                    return new LayoutListItemFeedTextBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_text is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMFEEDTRACK: {
                if ("layout/layout_list_item_feed_track_0".equals(tag)) {
                    return new LayoutListItemFeedTrackBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_feed_track is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMJUDGESELECTED: {
                if ("layout/layout_list_item_judge_selected_0".equals(tag)) {
                    return new LayoutListItemJudgeSelectedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_judge_selected is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMMENTIONCANDIDATE: {
                if ("layout/layout_list_item_mention_candidate_0".equals(tag)) {
                    return new LayoutListItemMentionCandidateBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_mention_candidate is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMONBOARDINGTOP: {
                if ("layout/layout_list_item_onboarding_top_0".equals(tag)) {
                    // layout_list_item_onboarding_top is paired with DiamondsRowBinding, and the
                    // class name follows only from this case.
                    return new DiamondsRowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_onboarding_top is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMPRIVATECHAT: {
                if ("layout/layout_list_item_private_chat_0".equals(tag)) {
                    return new LayoutListItemPrivateChatBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_private_chat is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTNOTREACHED: {
                if ("layout/layout_list_item_profile_achievement_not_reached_0".equals(tag)) {
                    return new LayoutListItemProfileAchievementNotReachedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_profile_achievement_not_reached is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMPROFILEACHIEVEMENTREACHED: {
                if ("layout/layout_list_item_profile_achievement_reached_0".equals(tag)) {
                    return new LayoutListItemProfileAchievementReachedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_profile_achievement_reached is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMTOPHEADER: {
                if ("layout/layout_list_item_top_header_0".equals(tag)) {
                    return new LayoutListItemTopHeaderBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_top_header is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMTOPONEROW: {
                if ("layout/layout_list_item_top_one_row_0".equals(tag)) {
                    return new LayoutListItemTopOneRowBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_top_one_row is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTITEMUSER: {
                if ("layout/layout_list_item_user_0".equals(tag)) {
                    return new LayoutListItemUserBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_item_user is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTLISTVIEWLOADMOREFOOTER: {
                if ("layout/layout_list_view_load_more_footer_0".equals(tag)) {
                    // The load-more footer layout produces ItemLoadMoreBinding. The expected tag
                    // is still spelled with the layout file name.
                    return new ItemLoadMoreBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_list_view_load_more_footer is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTNEWSIVWV: {
                if ("layout/layout_news_iv_wv_0".equals(tag)) {
                    return new LayoutNewsIvWvBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_news_iv_wv is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTPLAYLISTARTISTS: {
                if ("layout/layout_playlist_artists_0".equals(tag)) {
                    // layout_playlist_artists yields ProgressListBinding. Keep the tag literal and
                    // the constructor in step if either side is renamed.
                    return new ProgressListBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_playlist_artists is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTPROFILEBACKGROUND: {
                if ("layout/layout_profile_background_0".equals(tag)) {
                    // layout_profile_background is paired with BackgroundImageBinding here.
                    return new BackgroundImageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_profile_background is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTPROFILECENTERINFO: {
                if ("layout/layout_profile_center_info_0".equals(tag)) {
                    return new LayoutProfileCenterInfoBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_profile_center_info is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTPROFILEHEADER: {
                if ("layout/layout_profile_header_0".equals(tag)) {
                    return new LayoutProfileHeaderBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_profile_header is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTPROGRESSDEFAULT: {
                if ("layout/layout_progress_default_0".equals(tag)) {
                    return new LayoutProgressDefaultBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_progress_default is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTSHOPPRICEBOTTOMBUTTONS: {
                if ("layout/layout_shop_price_bottom_buttons_0".equals(tag)) {
                    return new LayoutShopPriceBottomButtonsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_shop_price_bottom_buttons is invalid. Received: " + tag);
            }
            case LAYOUT_LAYOUTTSHIRTPAGE: {
                if ("layout/layout_tshirt_page_0".equals(tag)) {
                    return new LayoutTshirtPageBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for layout_tshirt_page is invalid. Received: " + tag);
            }
            case LAYOUT_PROGRESSBARCUSTOM: {
                if ("layout/progressbar_custom_0".equals(tag)) {
                    // For progressbar_custom, dense id 71 gives (71 - 1) / 50 = 1, which routes it
                    // here. Only the tag "layout/progressbar_custom_0" passes.
                    return new ProgressbarCustomBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for progressbar_custom is invalid. Received: " + tag);
            }
            case LAYOUT_PROGRESSBARTRANSPARENT: {
                if ("layout/progressbar_transparent_0".equals(tag)) {
                    // progressbar_transparent produces FragmentBinding. The binding class name
                    // does not follow the layout name, so this case is the only link between them.
                    return new FragmentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for progressbar_transparent is invalid. Received: " + tag);
            }
            case LAYOUT_VIEWPROGRESSCIRCLE: {
                if ("layout/view_progress_circle_0".equals(tag)) {
                    // Dense id 73, the last case. Any layout added after it needs a new constant,
                    // a put in the static block and a case here, as long as its id stays at or
                    // below 100.
                    return new ViewProgressCircleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_progress_circle is invalid. Received: " + tag);
            }
        }
        // Reached only for dense ids without a case in this switch. b never sends those here, but
        // a direct call with, say, 10 returns null.
        return null;
    }

    @Override
    public ViewDataBinding b(u4 bindingComponent, View view,
            int layoutId) {
        // find which method will have it. -1 is necessary because first id starts with 1;
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // A resource id that was never put returns 0 from SparseIntArray.get. Every stored value
        // is at least 1, so this test separates known layouts from unknown ones.
        if(localizedLayoutId > 0) {
            // The tag is read only after the layout is known to be in the table, so views of
            // unmapped layouts are never required to have one.
            final Object tag = view.getTag();
            if(tag == null) {
                // A null tag fails here with a RuntimeException, before either group method runs.
                // Without this check, the equals test in the group method would catch a null tag
                // instead and throw IllegalArgumentException with a different message.
                throw new RuntimeException("view must have a tag");
            }
            // Worked values: dense id 1 gives 0 and 50 gives 49 / 50 = 0, so both go to group one.
            // 51 gives 1 and 73 gives 72 / 50 = 1, so both go to group two. Without the
            // subtraction, 50 would give 1 and land in group two, which has no case for it, and
            // the caller would get null.
            switch((localizedLayoutId - 1) / 50) {
                case 0: {
                    return bindLayoutGroupOne(bindingComponent, view, localizedLayoutId, tag);
                }
                case 1: {
                    return bindLayoutGroupTwo(bindingComponent, view, localizedLayoutId, tag);
                }
            }
        }
        // Returned when the resource id is not in the table, or when the group number has no case
        // here, which would need a dense id above 100.
        return null;
    }

    @Override
    public ViewDataBinding c(u4 bindingComponent, View[] views,
            int layoutId) {
        // This guard runs before any table lookup, so views[0] further down is always in range. A
        // null or empty array returns null even for a known layout id.
        if (views == null || views.length == 0) {
            return null;
        }
        // Uses the same table as b. An unknown resource id gets 0 from get and skips the tag check
        // entirely.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // Only element 0 is examined, and the tags of any other views in the array are not
            // read here.
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public List<s4> a() {
        // Capacity 1 matches the single element added next.
        ArrayList<s4> result = new ArrayList<s4>(1);
        // A new z4 instance is created on each call, so two calls never return the same object in
        // their lists.
        result.add(new z4());
        return result;
    }
}
