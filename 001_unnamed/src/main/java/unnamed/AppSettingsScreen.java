package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class AppSettingsScreen extends ActionScreen {
    private ListController screenManager;
    WidgetGroup currentForm;
    private Command backCommand3 = new ListenerCommand(Labels.back, this);
    private Command actionCommand = new ListenerCommand(StringTable.get((short) 128), 1, 0, this);
    private DropdownItem serverField;
    DropdownItem optionField;
    private DropdownItem modeField;
    DropdownItem flagField;
    DropdownItem timeoutField;
    DropdownItem retryField;
    DropdownItem sslField;
    private MaskedTextField userField;
    private LabelItem hostField;
    private DropdownItem encryptField;
    private DropdownItem autoStartField;
    private TextFieldItem statusField;

    public AppSettingsScreen() {
        byte mode3 = 0;
        FormTitle titleFactory = new FormTitle(StringTable.get((short) 94));
        this.screenManager = new ListController(titleFactory);
        String heading = StringTable.get((short) 116);
        WidgetGroup generalGroup = new WidgetGroup(heading);
        this.serverField = new DropdownItem(StringTable.get((short) 95), Styles.selectedStyle);
        String[] serverTypeOptions = new String[]{StringTable.get((short) 96), StringTable.get((short) 97), StringTable.get((short) 98)};
        this.serverField.setItems(serverTypeOptions, context.getSavedServerIndex());
        generalGroup.addWidget(this.serverField);
        MenuRefreshListener optionChangeListener = new MenuRefreshListener(this);
        this.optionField = new DropdownItem(StringTable.get((short) 101), optionChangeListener, Styles.selectedStyle);
        String[] optionOptions = new String[]{StringTable.get((short) 686), StringTable.get((short) 687)};
        this.optionField.setItems(optionOptions, context.getOptionIndex());
        this.modeField = new DropdownItem(StringTable.get((short) 438), Styles.selectedStyle);
        if (context.getVolume() != 63) {
            if (context.getVolume() == 27) {
                mode3 = 1;
            } else if (context.isSecureMode()) {
                mode3 = 2;
            }
        }

        String[] modeOptions = new String[]{StringTable.get((short) 655), StringTable.get((short) 656), StringTable.get((short) 657)};
        this.modeField.setItems(modeOptions, mode3);
        generalGroup.addWidget(this.modeField);
        this.screenManager.layer.setMenu(generalGroup, true);
        String smsHeading = StringTable.get((short) 117);
        WidgetGroup smsGroup = new WidgetGroup(smsHeading);
        this.flagField = new DropdownItem(StringTable.get((short) 105), Styles.selectedStyle);
        String[] flagOptions = new String[]{StringTable.get((short) 843), StringTable.get((short) 844)};
        this.flagField.setItems(flagOptions, context.getOption() == 1 ? 1 : 0);
        smsGroup.addWidget(this.flagField);
        this.timeoutField = new DropdownItem(StringTable.get((short) 109), Styles.selectedStyle);
        String[] toggleOptions = new String[]{StringTable.get((short) 110), StringTable.get((short) 111)};
        this.timeoutField.setItems(toggleOptions, context.getTimeout());
        smsGroup.addWidget(this.timeoutField);
        this.retryField = new DropdownItem(StringTable.get((short) 112), Styles.selectedStyle);
        String[] toggleOptions2 = new String[]{StringTable.get((short) 110), StringTable.get((short) 111)};
        this.retryField.setItems(toggleOptions2, context.getRetry());
        smsGroup.addWidget(this.retryField);
        this.sslField = new DropdownItem(StringTable.get((short) 247), Styles.selectedStyle);
        String[] sslTypes = new String[]{StringTable.get((short) 257), StringTable.get((short) 256)};
        this.sslField.setItems(sslTypes, context.isEncrypted() ? 0 : 1);
        smsGroup.addWidget(this.sslField);
        this.currentForm = smsGroup;
        this.screenManager.showScreen(smsGroup);
        String sslHeading = StringTable.get((short) 842);
        WidgetGroup sslGroup = new WidgetGroup(sslHeading);
        this.encryptField = new DropdownItem(StringTable.get((short) 731), Styles.selectedStyle);
        String[] encryptOptions = new String[]{StringTable.get((short) 733), StringTable.get((short) 732)};
        this.encryptField.setItems(encryptOptions, context.isShowingHints() ? 0 : 1);
        sslGroup.addWidget(this.encryptField);
        this.screenManager.showScreen(sslGroup);
        String statusHeading = StringTable.get((short) 684);
        WidgetGroup statusGroup = new WidgetGroup(statusHeading);
        String activationLabel = null;
        String activationSender = null;
        Settings pendingActivation1 = context.getPendingActivation();
        if (pendingActivation1 != null) {
            activationLabel = pendingActivation1.title;
            activationSender = pendingActivation1.address;
        }

        this.hostField = new LabelItem(null, null, StringTable.get((short) 243), activationLabel, Styles.accentStyle);
        this.hostField.focusable = true;
        statusGroup.addWidget(this.hostField);
        this.userField = new MaskedTextField(StringTable.get((short) 703), StringTable.get((short) 244), activationSender, Styles.accentStyle);
        statusGroup.addWidget(this.userField);
        LabelItem statusLabel = new LabelItem(null, null, null, StringTable.get((short) 898), true, Styles.accentStyle);
        statusLabel.focusable = true;
        statusGroup.addWidget(statusLabel);
        this.screenManager.showScreen(statusGroup);
        if (canEdit()) {
            String advancedHeading = StringTable.get((short) 685);
            WidgetGroup advancedGroup = new WidgetGroup(advancedHeading);
            String strVal = null;
            boolean autoStartDefault = true;
            pendingActivation1 = context.getPendingActivation();
            if (pendingActivation1 != null) {
                strVal = pendingActivation1.label;
                int splashIdx = context.getLoadMode();
                autoStartDefault = splashIdx != 0 && splashIdx >= 0;
            }

            this.autoStartField = new DropdownItem(StringTable.get((short) 689), Styles.selectedStyle);
            String[] autoOptions = new String[]{StringTable.get((short) 257), StringTable.get((short) 256)};
            this.autoStartField.setItems(autoOptions, autoStartDefault ? 0 : 1);
            advancedGroup.addWidget(this.autoStartField);
            this.statusField = new TextFieldItem(StringTable.get((short) 703), StringTable.get((short) 287), strVal, 2, Styles.defaultStyle);
            advancedGroup.addWidget(this.statusField);
            this.screenManager.showScreen(advancedGroup);
        }

        this.screenManager.addCommand(this.backCommand, false);
        this.screenManager.addCommand(this.okCommand, false);
    }

    void clearForm() {
        this.currentForm.widgets.removeAllElements();
        LabelItem statusLabel = new LabelItem(null, null, null, StringTable.get((short) 688), true, Styles.accentStyle);
        statusLabel.focusable = true;
        this.currentForm.addWidget(statusLabel);
    }

    public final void onDisplay(Display display) {
        this.screenManager.setDisplay(display);
    }

    protected final String getCurrentText() {
        return this.statusField != null ? this.statusField.subtitle : null;
    }

    protected final String getNewText() {
        return this.userField != null ? this.userField.subtitle : null;
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == this.backCommand3) {
            navigator.handleAction(35, true);
        } else if (cmd == this.actionCommand) {
            context.getPreferences();
            context.getPreferences().clear();
        } else if (cmd == this.okCommand) {
            int serverIndex = this.serverField.getSelectedIndex();
            context.setSavedServerIndex(serverIndex);
            int optionIndex = this.optionField.getSelectedIndex();
            context.setOptionIndex(optionIndex);
            int mode = this.modeField.getSelectedIndex();
            switch (mode) {
                case 0:
                    context.setSecure(false);
                    context.setVolume(63);
                    context.setAutoStart(true);
                    context.setEncrypt(true);
                    break;
                case 1:
                    context.setSecure(false);
                    context.setVolume(27);
                    context.setAutoStart(false);
                    context.setEncrypt(false);
                    break;
                case 2:
                    context.setSecure(true);
                    context.setVolume(0);
                    context.setAutoStart(false);
                    context.setEncrypt(false);
            }

            int timeoutIndex = this.flagField.getSelectedIndex();
            if (timeoutIndex == 0) {
                context.setOption(0);
            } else {
                context.setOption(1);
            }

            int toggleIndex = this.timeoutField.getSelectedIndex();
            context.setTimeout(toggleIndex);
            int index = this.retryField.getSelectedIndex();
            context.setRetry(index);
            int sslIndex = this.sslField.getSelectedIndex();
            context.setUseProxy(sslIndex == 0);
            int index2 = this.encryptField.getSelectedIndex();
            context.setShowingHints(index2 == 0);
            if (this.autoStartField != null) {
                boolean autoStart = this.autoStartField.getSelectedIndex() == 0;
                int splashIndex;
                if (autoStart) {
                    splashIndex = 5;
                } else {
                    splashIndex = 0;
                }

                context.setLoadMode(splashIndex);
            }

            CallbackRunner task = new CallbackRunner(context, settings);
            context.getVoiceDataStore().submitWithPriority(task, 1073741823);
            this.retryState = 0;
            if (context.getPendingActivation() != null) {
                this.validateAndSend();
                this.sendIfChanged();
            }

            if (this.retryState == 0) {
                navigator.handleAction(this.screenMode, false);
            }
        } else {
            super.commandAction(cmd, displayable);
        }

    }

    public final void onCancel() {
        super.onCancel();
    }
}
