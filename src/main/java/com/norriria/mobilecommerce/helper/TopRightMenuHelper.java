/*
 * Builds the pop-up menus that open from a tapped view, one static builder per screen. Each
 * builder makes a QuickAction, fills it with ActionItem entries, and attaches a click listener
 * that switches on the same numbers given as each entry's first constructor argument. The branches
 * follow one pattern across builders: 1 opens SettingsActivity, 9 opens ProductSettingsActivity, 8
 * calls UserHelper.chooseCashierDialog, 5 finishes the calling activity, and 6 shows an
 * information dialog built from a layout chosen per builder. Any other id shows a short "Report"
 * toast. Finally a click listener on the given view shows the menu anchored to it, so a builder
 * should run once per view, after that view exists.
 */
package com.norriria.mobilecommerce.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.ProductSettingsActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SettingsActivity;
import com.norriria.mobilecommerce.fragment.PrihodFragment;

/**
 * Holds only static methods and no fields, so no state is shared between menus. Each call's
 * QuickAction and items live on only through the anonymous listeners it attaches. Those listeners
 * also hold the activity for as long as the bound view keeps them.
 */
public class TopRightMenuHelper {

    /**
     * Builds a menu of settings (id 1), change user (id 8) and exit (id 5) and binds it to
     * viewToBind. The activity supplies labels, icons and the dialog context, and it is the one
     * started from or finished. It must still be alive when the user taps, because every branch
     * uses it directly. Example: tapping the entry created with id 8 delivers actionId 8 to the
     * switch, which calls UserHelper.chooseCashierDialog.
     */
    public static void buildSettingExitMenu(
            final Activity activity, View viewToBind
    ) {
        // The first argument is the action id that the switch below matches. The label and icon
        // are read from the activity's resources once, here, when the menu is built.
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        // Any builder that adds an id 8 entry must also handle case 8. Otherwise choosing it falls
        // through to the Report toast.
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        // Ids must differ within one menu, because the listener can tell entries apart only by
        // this number. They may repeat across builders, since each menu has its own listener.
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        // Every builder in this class passes the same second argument, 1. The menu is created once
        // per call and reused for every later tap on the bound view.
        final QuickAction quickAction = new QuickAction(activity, 1);

        // Items are added once, at build time, before any tap can show the menu. In every builder,
        // exit is the last entry added.
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        // The listener chooses purely by actionId and does not read pos. Moving an addActionItem
        // call therefore does not change what an entry does.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Trace: the exit entry was built with id 5, so choosing it gives actionId 5,
                // which matches case 5 and finishes the activity. An id such as 7 matches no case
                // and lands in default.
                switch (actionId) {

                    case 1:
                        // No intent flags are set, so the current activity stays in the back
                        // stack. Leaving settings returns here with this menu still bound.
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Passes the calling activity and the constant false. What the flag
                        // controls is decided inside UserHelper, not here.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the activity that owns the menu. Android then shows whatever lies
                        // beneath it in the back stack.
                        activity.finish();
                        break;

                    default:
                        // Reached for any actionId no case names, for example an entry added with
                        // an id that has no matching case. The text is a fixed literal, not a
                        // string resource.
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        // setOnClickListener replaces any listener already on viewToBind. Calling a builder twice
        // for one view leaves only the second menu reachable.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the view that received the tap, which here is viewToBind itself, so the
                // menu opens anchored to it.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds a two-entry menu with only settings (1) and exit (5). Its switch has no case 8 or 6.
     * If a change-user or information entry were added here without a matching case, choosing it
     * would only show the Report toast.
     */
    public static void buildPrihodTovarMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        // Built once per call; each later tap shows this same instance rather than a new menu.
        final QuickAction quickAction = new QuickAction(activity, 1);

        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(exitItem);

        // Example: tapping the settings entry delivers actionId 1 and matches case 1. While the
        // two entries keep ids 1 and 5, default is reached only if QuickAction reports some other
        // id.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        // The current activity is not finished, so backing out of settings returns
                        // to this screen.
                        activity.startActivity(intent);
                        break;

                    case 5:
                        // Closes this screen only. Unlike the four-entry menus, there is no
                        // change-user path before exiting.
                        activity.finish();
                        break;

                    default:
                        // Same fallback as the other builders: a short, non-localised Report
                        // toast, with no other effect.
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        // Binding comes after the listener is set, so even the first tap finds the menu fully
        // configured.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds product settings (9), general settings (1) and exit (5). Both settings entries use
     * the same menu_settings drawable, so on screen they differ only by their labels. Case 9
     * starts ProductSettingsActivity; the other branches behave as in the other builders.
     */
    public static void buildProductMenu(
            final Activity activity, View viewToBind
    ) {
        // Id 9 appears only in this builder, and case 9 below is its matching branch.
        final ActionItem settingsProductItem = new ActionItem(9, activity.getString(R.string.menu_product_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // The product-settings entry is added before general settings, so it is the first of the
        // three entries passed to the menu.
        quickAction.addActionItem(settingsProductItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {

                    case 9:
                        // The intent is built inline, so no local is declared in this case. The
                        // current activity stays underneath in the back stack.
                        activity.startActivity(new Intent(activity, ProductSettingsActivity.class));
                        break;

                    case 1:
                        // A local declared in one case is in scope for the whole switch block.
                        // Each case that needs a local therefore uses a distinct name, or the code
                        // would not compile.
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        // Reached only for ids other than 9, 1 and 5.
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        // Replaces any earlier click listener on the view, as in the other builders.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the same three entries and branches as buildSettingExitMenu: settings (1), change
     * user (8) and exit (5). Every branch acts through the activity passed in.
     */
    public static void buildPrihodMenu(
            final Activity activity, final PrihodFragment prihodFragment, View viewToBind
    ) {
        // Label and icon come from the activity's resources when the menu is built, not on each
        // tap.
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        // One menu per call, kept alive by the click listener set at the end.
        final QuickAction quickAction = new QuickAction(activity, 1);

        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        // Example: choosing change user gives actionId 8, so case 8 hands control to UserHelper
        // and the menu's work ends there.
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // The same activity and false arguments are used by every builder that
                        // handles id 8.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the calling activity.
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        // Attach only after the listener above is in place, so the first tap already works.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds information (6), settings (1), change user (8) and exit (5). Case 6 opens an
     * AlertDialog whose body is inflated from dialog_information_check_log; it has an OK button
     * that only dismisses it. The remaining branches match buildSettingExitMenu.
     */
    public static void buildCheckLogMenu(
            final Activity activity, View viewToBind
    ) {
        // Id 6 selects the dialog branch. The entry's icon is the same info_icon the dialog later
        // uses.
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information is added first, ahead of settings, change user and exit. The same four-entry
        // order recurs in every builder below.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Example: tapping information gives actionId 6, so a fresh dialog is built and
                // shown on every tap.
                switch (actionId) {

                    case 6:

                        // A new builder and view are made on each tap, so every dialog gets its
                        // own inflated layout. Reusing one inflated view would fail, because a
                        // view can have only one parent.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The parent is null because the dialog, not an existing view group, will
                        // host this view. The inflater therefore does not apply the root's XML
                        // layout parameters.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_check_log, null);

                        // Every builder setting is made before show(). Later changes to the
                        // builder would not reach the dialog already on screen.
                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        // The button label is the literal OK rather than a string resource.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismisses only the dialog; the activity and its menu are left as
                                // they were.
                                dialog.dismiss();
                            }
                        });
                        // show() both creates the AlertDialog and displays it.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Change user is available from this screen, as in the other four-entry
                        // menus.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        // Reached for any id other than 6, 1, 8 and 5.
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        // The click listener keeps the QuickAction and the activity reachable for as long as the
        // view holds it.
        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the same four entries and branches as buildCheckLogMenu. Its information dialog also
     * inflates dialog_information_check_log.
     */
    public static void buildRemainsMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        // Constructed once per call, like every other menu here.
        final QuickAction quickAction = new QuickAction(activity, 1);

        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Example: choosing settings gives actionId 1 and opens SettingsActivity; choosing
                // information gives 6 and shows the shared dialog.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // This is the same layout that buildCheckLogMenu inflates, so editing it
                        // changes the information text on both screens.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_check_log, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        // The OK button only dismisses the dialog.
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same QuickAction instance on every tap.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_inventory_log, a layout no other builder here inflates.
     */
    public static void buildInventoryLogMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Same four-entry order as the other builders: information, settings, change user, exit.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Only actionId 6 differs from the neighbouring builders, and only in which layout
                // it inflates.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The layout is the dialog's whole body; no view inside it is changed
                        // after inflation.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_inventory_log, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Anchors the menu to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_order_log.
     */
    public static void buildOrderLogMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, exit last, as in the sibling builders.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // A fresh inflation on every tap, so the dialog always shows the layout's
                        // static contents.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_order_log, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the activity that built this menu.
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_create_check.
     */
    public static void buildCreateCheckMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, then settings, change user and exit.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Example: exit gives actionId 5 and finishes the activity; information gives 6
                // and opens the dialog.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Only this builder inflates dialog_information_create_check.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_create_check, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Creates and displays the dialog in one call.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same menu instance on every tap.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_create_check_exchange, a layout separate from the create-check one.
     */
    public static void buildCreateCheckExchangeMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // The four entries are added in the usual order.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // The branches match buildCreateCheckMenu except for the inflated layout.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Editing this layout does not affect buildCreateCheckMenu, which inflates
                        // its own file.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_create_check_exchange, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Builder settings are complete before this call.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the calling activity.
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's click listener is replaced on every call of this method.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_check_back.
     */
    public static void buildCheckBackMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, exit last.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Ids 6, 1, 8 and 5 each have a branch; any other id shows the Report toast.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // A new inflated view for each dialog, so no parent conflict arises
                        // between taps.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_check_back, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Creates and shows the dialog.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog uses
     * dialog_information_exchange_log.
     */
    public static void buildExchangeLogMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Same entries, in the same order, as the other four-entry builders.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // Only this builder inflates dialog_information_exchange_log.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_exchange_log, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Creates and shows the dialog.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the calling activity.
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Unlike the log builders, its information dialog fills a
     * TextView in the layout with formatted text from a string resource. The layout must therefore
     * contain a TextView with id tvMessage; otherwise findViewById returns null and the
     * information tap throws a NullPointerException.
     */
    public static void buildReportRemainsWithoutNullMenu(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, then settings, change user and exit.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Example: tapping information gives actionId 6; the layout is inflated, its
                // tvMessage filled, and the dialog shown.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The layout supplies the frame; the message text comes from a string
                        // resource instead.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_remains_without_null, null);

                        // setView keeps the same view object, so tvMessage can be filled after
                        // this call and before show(). Html.fromHtml turns markup in the string
                        // into styled text.
                        builder.setView(tempView);
                        ((TextView)tempView.findViewById(R.id.tvMessage)).setText(Html.fromHtml(activity.getString(R.string.information_report_remains_without_null_message))) ;
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // By this point the message text is already set on the view the dialog
                        // will host.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog fills tvMessage in
     * dialog_information_report_sold_products from information_report_sold_products_message,
     * parsed as HTML. That layout needs a TextView with that id, as in
     * buildReportRemainsWithoutNullMenu.
     */
    public static void buildReportSoldGoods(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, exit last.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Only case 6 differs from the plain log builders: it also writes the message
                // text.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_report_sold_products, null);

                        // The message is written into the inflated view after setView, which works
                        // because the dialog hosts this same view object.
                        builder.setView(tempView);
                        ((TextView)tempView.findViewById(R.id.tvMessage)).setText(Html.fromHtml(activity.getString(R.string.information_report_sold_products_message))) ;
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Shows the dialog with its message already set.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the same menu instance on every tap.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog fills tvMessage in
     * dialog_information_report_product_statement with HTML-formatted text from
     * information_report_product_statement_message.
     */
    public static void buildReportProductStatement(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // The four entries are added in the usual order.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Example: information gives actionId 6 and shows the statement message; any
                // unlisted id shows the Report toast.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // This layout must contain a TextView with id tvMessage for the line that
                        // writes the message to succeed.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_report_product_statement, null);

                        // The text is set after setView on the same view object, before the dialog
                        // exists.
                        builder.setView(tempView);
                        ((TextView)tempView.findViewById(R.id.tvMessage)).setText(Html.fromHtml(activity.getString(R.string.information_report_product_statement_message))) ;
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Creates and shows the dialog.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        // Ends the calling activity.
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

    /**
     * Builds the standard four-entry menu. Its information dialog inflates
     * dialog_information_report_cash_movements without writing any message into it, unlike the
     * other report builders. The dialog therefore shows only what that layout itself contains.
     */
    public static void buildReportCashMovements(
            final Activity activity, View viewToBind
    ) {
        final ActionItem infoItem = new ActionItem(6, activity.getString(R.string.information), activity.getResources().getDrawable(R.drawable.info_icon));
        final ActionItem settingsItem = new ActionItem(1, activity.getString(R.string.menu_settings), activity.getResources().getDrawable(R.drawable.menu_settings));
        final ActionItem enterAdminPasswordItem = new ActionItem(8, activity.getString(R.string.menu_change_user), activity.getResources().getDrawable(R.drawable.ic_user));
        final ActionItem exitItem = new ActionItem(5, activity.getString(R.string.menu_exit), activity.getResources().getDrawable(R.drawable.menu_exit));

        final QuickAction quickAction = new QuickAction(activity, 1);

        // Information first, then settings, change user and exit.
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(enterAdminPasswordItem);
        quickAction.addActionItem(exitItem);

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Ids 6, 1, 8 and 5 each have a branch; others fall to the toast.
                switch (actionId) {

                    case 6:

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // No tvMessage lookup follows, so this layout needs no view with that id.
                        View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_information_report_cash_movements, null);

                        builder.setView(tempView);
                        builder.setIcon(R.drawable.info_icon);
                        builder.setTitle(activity.getString(R.string.information));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Creates and shows the dialog.
                        builder.show();
                        break;

                    case 1:
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        activity.startActivity(intent);
                        break;

                    case 8:
                        // Same UserHelper call and arguments as the other builders.
                        UserHelper.chooseCashierDialog(activity, false);
                        break;

                    case 5:
                        activity.finish();
                        break;

                    default:
                        Toast.makeText(activity, "Report", Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });

        viewToBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu anchored to the tapped view.
                quickAction.show(v);
            }
        });
    }

}
