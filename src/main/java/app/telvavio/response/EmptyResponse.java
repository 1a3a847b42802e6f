package app.telvavio.response;

import c.c.e.packet.model.CommonResponse;

/**
 * 空数据
 */
public class EmptyResponse extends CommonResponse {
}
