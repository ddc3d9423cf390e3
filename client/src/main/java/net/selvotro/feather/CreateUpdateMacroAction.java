package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * 创建或更新宏操作
 * 该操作用于创建或更新自定义宏
 */
public class CreateUpdateMacroAction implements MessageHandler<MacroUpdatePacket, CallbackMessage2, CallbackMessage> {

    /**
     * send reports success only after saveMacro returns. An exception from saveMacro propagates
     * out of send, and neither callback is called.
     */
    @NotNull
    private final MacroRepository autoText;

    /**
     * 构造函数
     *
     * @param autoText 自动文本服务，用于管理宏和其内容的服务
     */
    public CreateUpdateMacroAction(@NotNull MacroRepository autoText) {
        this.autoText = autoText;
    }

    /**
     * 发送创建或更新宏的请求
     *
     * @param message 包含宏和内容的消息数据包
     * @param success 成功回调，在宏创建或更新成功时执行
     * @param failure 失败回调
     * @throws Exception 如果处理请求时发生异常
     */
    @Override
    public void send(MacroUpdatePacket message, Consumer<CallbackMessage2> success,
                    Consumer<CallbackMessage> failure) throws Exception {
        // 调用自动文本服务，保存或更新宏及其内容
        this.autoText.saveMacro(message.getMacro(), message.getPayload());
        // 通过成功回调通知操作成功
        success.accept(new CallbackMessage2("success"));
    }

    /**
     * 返回操作类型
     *
     * @return 操作类型，此处为CREATE_UPDATE_MACRO
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_MACRO;
    }
}
