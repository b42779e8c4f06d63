/*
 * Builds a full-screen dialog whose whole layout is assembled in code: a dimmed backdrop centering
 * a white card that holds an optional title with a divider, a body that is either a custom view or
 * a scrollable message, and a row of up to three buttons split by thin dividers. The nested
 * Builder only collects options; create passes it to the private constructor, which sizes the
 * window and then runs buildView once. The dialog keeps the builder afterwards because button
 * clicks look their listeners up on it, and getButton hands out the buttons that buildView
 * created.
 */
package com.obvivio.cn.app.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The button constants BUTTON_POSITIVE, BUTTON_NEUTRAL and BUTTON_NEGATIVE used unqualified below
 * come from DialogInterface.
 */
public class JAlertDialog extends Dialog implements DialogInterface {

    /**
     * Stays null when the public constructor is used, since only the private constructor assigns
     * it and builds content; such a dialog has no layout until a caller sets one.
     */
    private Builder builder;
    /**
     * These stay null unless buildView creates them, so getButton returns null for any button
     * whose text was not set.
     */
    private Button positiveButton = null;
    private Button neutralButton = null;
    private Button negativeButton = null;

    public JAlertDialog(Context context) {
        // The translucent, title-less theme leaves the window itself see-through, so the backdrop
        // color set in buildView is what shows behind the card.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.init();
    }

    private JAlertDialog(Builder builder) {
        // Chains to the public constructor first so the window is already sized before the
        // builder's options are applied.
        this(builder.context);
        this.builder = builder;
        this.buildView();
    }

    /**
     * Stretches the window to fill the screen; it runs from the constructor before any content
     * exists, so the backdrop built later covers the whole display.
     */
    protected void init() {
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void buildView() {
        // Cancelable defaults to true in the builder, so a back press cancels the dialog and fires
        // the optional cancel listener registered just below.
        this.setCancelable(this.builder.cancelable);
        if (this.builder.onShow != null) {
            this.setOnShowListener(this.builder.onShow);
        }
        if (this.builder.onCancel != null) {
            this.setOnCancelListener(this.builder.onCancel);
        }

        LinearLayout container = new LinearLayout(this.getContext());
        // The container fills the window; its partly transparent black background dims what lies
        // behind the dialog, and center gravity keeps the card centered when it is shorter than
        // the screen.
        container.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(0x77000000);
        container.setGravity(Gravity.CENTER);
        {
            LinearLayout.LayoutParams alertDialogLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every side of the card gets the builder's edgeWidth margin, 50 pixels by default, so
            // the dimmed backdrop shows as a frame around it.
            alertDialogLayoutParams.topMargin = this.builder.edgeWidth;
            alertDialogLayoutParams.rightMargin = this.builder.edgeWidth;
            alertDialogLayoutParams.bottomMargin = this.builder.edgeWidth;
            alertDialogLayoutParams.leftMargin = this.builder.edgeWidth;

            LinearLayout alertDialog = new LinearLayout(this.getContext());
            container.addView(alertDialog);
            alertDialog.setLayoutParams(alertDialogLayoutParams);
            alertDialog.setBackgroundColor(Color.WHITE);
            alertDialog.setOrientation(LinearLayout.VERTICAL);
            // The weight sum of 1 pairs with the body's weight of 1, so the body is the one child
            // that takes the card's spare height while the title and button row keep their wrapped
            // size.
            alertDialog.setWeightSum(1);
            {
                // The title and its 3-pixel divider appear only when a title was set; both use the
                // same accent color as the button row.
                if (this.builder.title != null) {
                    TextView title = new TextView(this.getContext());
                    alertDialog.addView(title);
                    title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    title.setPadding(50, 30, 50, 30);
                    title.setText(this.builder.title);
                    title.setTextSize(24);
                    title.setTextColor(0xff56d5e8);

                    View line = new View(this.getContext());
                    alertDialog.addView(line);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
                    line.setBackgroundColor(0xff56d5e8);
                }

                // A custom body takes priority over the message; -1 marks no layout resource, and
                // a resource id wins over a view object, though the builder's setters clear each
                // other so normally only one is present.
                if (this.builder.view != null || this.builder.viewResource != -1) {
                    View view = this.builder.view;
                    if (this.builder.viewResource != -1) {
                        // Inflated without a parent, so the root's own layout params are not used
                        // and are replaced just below.
                        view = LayoutInflater.from(this.getContext()).inflate(this.builder.viewResource, null);
                    }
                    // Zero height with weight 1 lets the body fill the card's remaining height
                    // instead of using its own measured height.
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    alertDialog.addView(view);
                } else if (this.builder.message != null) {
                    TextView message = new TextView(this.getContext());
                    message.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    message.setPadding(50, 30, 50, 100);
                    message.setGravity(this.builder.messageGravity);
                    message.setText(this.builder.message);
                    message.setTextSize(this.builder.messageTextSize);
                    message.setTextColor(this.builder.messageColor);
                    // The text sits inside a ScrollView that gets the weighted slot, so a message
                    // longer than the card scrolls instead of pushing the buttons off the screen.
                    ScrollView scrollView = new ScrollView(this.getContext());
                    scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
                    alertDialog.addView(scrollView);
                    scrollView.addView(message);
                }

                // The button row and the divider above it are built only when at least one button
                // text is set; with none, the card ends after the body.
                if (this.builder.positiveButtonText != null || this.builder.neutralButtonText != null || this.builder.negativeButtonText != null) {
                    View line = new View(this.getContext());
                    alertDialog.addView(line);
                    line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
                    line.setBackgroundColor(0xff56d5e8);

                    LinearLayout buttonContainer = new LinearLayout(this.getContext());
                    alertDialog.addView(buttonContainer);
                    buttonContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    buttonContainer.setBackgroundColor(0xfff9f9f9);
                    // Buttons are added left to right as positive, neutral, negative, each with
                    // width 0 and weight 1 so they share the row equally; with all three, each
                    // gets a third of the width left after the two 3-pixel dividers.
                    buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
                    {
                        // Buttons without their own listener just close the dialog
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                JAlertDialog.this.dismiss();
                            }
                        };

                        if (this.builder.positiveButtonText != null) {
                            positiveButton = new Button(this.getContext());
                            buttonContainer.addView(positiveButton);
                            positiveButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            positiveButton.setBackgroundColor(Color.TRANSPARENT);
                            positiveButton.setGravity(Gravity.CENTER);
                            positiveButton.setPadding(30, 30, 30, 30);
                            positiveButton.setText(this.builder.positiveButtonText);
                            positiveButton.setTextSize(15);
                            positiveButton.setTextColor(0xff56d5e8);
                            positiveButton.setClickable(true);
                            // A supplied listener replaces the default, and the dialog is then not
                            // dismissed on click; the listener receives this dialog and
                            // BUTTON_POSITIVE and must dismiss it itself when needed.
                            if (this.builder.positiveOnClick != null) {
                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The listener is read from the builder at click time, not
                                        // captured when the button was built.
                                        JAlertDialog.this.builder.positiveOnClick.onClick(JAlertDialog.this, BUTTON_POSITIVE);
                                    }
                                });
                            } else {
                                positiveButton.setOnClickListener(onClickListener);
                            }

                            // A vertical divider follows the positive button only when another
                            // button comes after it, so no divider trails the last button in the
                            // row.
                            if (this.builder.neutralButtonText != null || this.builder.negativeButtonText != null) {
                                View line1 = new View(this.getContext());
                                buttonContainer.addView(line1);
                                line1.setLayoutParams(new LinearLayout.LayoutParams(3, ViewGroup.LayoutParams.MATCH_PARENT));
                                line1.setBackgroundColor(0xff56d5e8);
                            }
                        }

                        if (this.builder.neutralButtonText != null) {
                            neutralButton = new Button(this.getContext());
                            buttonContainer.addView(neutralButton);
                            neutralButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            neutralButton.setBackgroundColor(Color.TRANSPARENT);
                            neutralButton.setGravity(Gravity.CENTER);
                            neutralButton.setPadding(30, 30, 30, 30);
                            neutralButton.setText(this.builder.neutralButtonText);
                            neutralButton.setTextSize(15);
                            neutralButton.setTextColor(0xff56d5e8);
                            neutralButton.setClickable(true);
                            if (this.builder.neutralOnClick != null) {
                                neutralButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        JAlertDialog.this.builder.neutralOnClick.onClick(JAlertDialog.this, BUTTON_NEUTRAL);
                                    }
                                });
                            } else {
                                neutralButton.setOnClickListener(onClickListener);
                            }

                            // Same rule for the neutral button: it gets a trailing divider only if
                            // the negative button follows it.
                            if (this.builder.negativeButtonText != null) {
                                View line1 = new View(this.getContext());
                                buttonContainer.addView(line1);
                                line1.setLayoutParams(new LinearLayout.LayoutParams(3, ViewGroup.LayoutParams.MATCH_PARENT));
                                line1.setBackgroundColor(0xff56d5e8);
                            }
                        }

                        if (this.builder.negativeButtonText != null) {
                            negativeButton = new Button(this.getContext());
                            buttonContainer.addView(negativeButton);
                            negativeButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            negativeButton.setBackgroundColor(Color.TRANSPARENT);
                            negativeButton.setGravity(Gravity.CENTER);
                            negativeButton.setPadding(30, 30, 30, 30);
                            negativeButton.setText(this.builder.negativeButtonText);
                            negativeButton.setTextSize(15);
                            negativeButton.setTextColor(0xff56d5e8);
                            negativeButton.setClickable(true);
                            if (this.builder.negativeOnClick != null) {
                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        JAlertDialog.this.builder.negativeOnClick.onClick(JAlertDialog.this, BUTTON_NEGATIVE);
                                    }
                                });
                            } else {
                                negativeButton.setOnClickListener(onClickListener);
                            }
                        }
                    }
                }
            }
        }

        // The finished tree is installed in one call; nothing is placed in the window before this
        // point.
        this.setContentView(container);
    }

    /**
     * Maps the DialogInterface button constants to the buttons made in buildView; a button whose
     * text was not set gives null, and any other code gives a new Button that is not attached to
     * the dialog, so changes to it have no visible effect.
     */
    public View getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return this.positiveButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return this.neutralButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return this.negativeButton;
        }
        return new Button(this.getContext());
    }

    /**
     * Holds every dialog option with its default; each setter returns the builder for chaining,
     * and a dialog built from it keeps a reference and reads button listeners from it at click
     * time.
     */
    public static class Builder {
        private Context context;
        private int edgeWidth = 50;
        private boolean cancelable = true;
        private String title = null;
        private String message = null;
        /**
         * Text starts at the top left by default; any Gravity flags are passed unchanged to the
         * message TextView.
         */
        private int messageGravity = Gravity.LEFT | Gravity.TOP;
        private int messageColor = 0xff000000;
        private float messageTextSize = 20;
        private String positiveButtonText = null;
        private DialogInterface.OnClickListener positiveOnClick = null;
        private String negativeButtonText = null;
        private DialogInterface.OnClickListener negativeOnClick = null;
        private String neutralButtonText = null;
        private DialogInterface.OnClickListener neutralOnClick = null;
        private DialogInterface.OnShowListener onShow = null;
        private DialogInterface.OnCancelListener onCancel = null;
        private View view = null;
        private int viewResource = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageGravity(int messageGravity) {
            this.messageGravity = messageGravity;
            return this;
        }

        public Builder setMessageColor(int messageColor) {
            this.messageColor = messageColor;
            return this;
        }

        public Builder setMessageTextSize(float messageTextSize) {
            this.messageTextSize = messageTextSize;
            return this;
        }

        /**
         * Each setView overload clears the other field, so the last call decides which body is
         * used.
         */
        public Builder setView(View view) {
            this.view = view;
            this.viewResource = -1;
            return this;
        }

        public Builder setView(int viewResource) {
            this.view = null;
            this.viewResource = viewResource;
            return this;
        }


        /**
         * A null text leaves that button out, while a non-null text with a null listener yields a
         * button that only dismisses the dialog; the same holds for the negative and neutral
         * setters.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener onClick) {
            this.positiveButtonText = text;
            this.positiveOnClick = onClick;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener onClick) {
            this.negativeButtonText = text;
            this.negativeOnClick = onClick;
            return this;
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener onClick) {
            this.neutralButtonText = text;
            this.neutralOnClick = onClick;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShow) {
            this.onShow = onShow;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancel) {
            this.onCancel = onCancel;
            return this;
        }

        /**
         * Every call builds a new dialog from the current options, and all such dialogs share this
         * builder.
         */
        public JAlertDialog create() {
            return new JAlertDialog(this);
        }

        /**
         * Creates and shows in one step without returning the dialog, so it can only be closed
         * through its buttons, listeners or cancel.
         */
        public void show() {
            this.create().show();
        }
    }
}
