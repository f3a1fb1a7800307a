/*
 * Holds storage settings that Spring Boot binds from properties under the "storage" prefix, for
 * local disk and several cloud object stores. A numeric type field sits beside per-provider groups
 * of domain, prefix, credential, bucket, endpoint and expiry fields; which group that number
 * selects is left to the code that reads this object. Defaults are an empty list of allowed file
 * formats, "data" as the local root, an empty local bucket name, and 3600-second expiries for the
 * three stores that have one.
 */
package io.github.cytavan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

import lombok.Data;

@ConfigurationProperties(prefix = "storage")
@Data
public class StorageConfig implements Serializable {

    //类型
    private Integer type;

    //允许上传的文件格式.
    private List<String> allowFiles = new ArrayList<>();

    //七牛域名
    private String qiniuDomain;

    //七牛内网域名
    private String qiniuDomainInner;

    //七牛存储空间下的哪个目录
    private String qiniuPrefix;

    //七牛accessKey
    private String qiniuAccessKey;

    //七牛secretKey
    private String qiniuSecretKey;

    //七牛存储空间
    private String qiniuBucketName;

    //阿里云域名
    private String aliyunDomain;

    //阿里云内网域名
    private String aliyunDomainInner;

    //阿里云存储空间下的哪个目录
    private String aliyunPrefix;

    //阿里云EndPoint
    private String aliyunEndPoint;

    //阿里云内网 EndPoint
    private String aliyunEndPointInner;

    //阿里云accessKeyId
    private String aliyunAccessKeyId;

    //阿里云accessKeySecret
    private String aliyunAccessKeySecret;

    //阿里存储空间
    private String aliyunBucketName;

    //阿里云过期时间，单位秒
    private Long aliyunExpirSeconds = 3600L;

    //腾讯云域名
    private String qcloudDomain;

    //腾讯云内网域名
    private String qcloudDomainInner;

    //腾讯云存储空间下的哪个目录
    private String qcloudPrefix;

    //腾讯云appId
    private Integer qcloudAppId;

    //腾讯云secretId
    private String qcloudSecretId;

    //腾讯云secretKey
    private String qcloudSecretKey;

    //腾讯云存储空间
    private String qcloudBucketName;

    //腾讯云存储区域
    private String qcloudRegion;

    //本地文件存储根目录
    private String localLocation = "data";

    //本地文件存储空间目录名，默认空
    private String localBucketName = "";

    //本地文件服务Domain
    private String localDomain;

    //ecloud访问密钥Id
    private String ecloudAccesskey;

    //ecloud访问密钥秘钥
    private String ecloudAccessSecret;

    //ecloud终端节点
    private String ecloudEndpoint;

    //ecloud存储空间下的哪个目录
    private String ecloudPrefix;

    //ecloud存储空间名称
    private String ecloudBucketName;

    //ecloud过期时间/秒
    private Long ecloudExpirSeconds = 3600L;

    //华为云访问密钥Id
    private String huiweicloudAccesskey;

    //华为云访问密钥秘钥
    private String huiweicloudAccessSecret;

    //华为云终端节点
    private String huiweicloudEndpoint;

    //华为云存储空间下的哪个目录
    private String huiweicloudPrefix;

    //华为云存储空间名称
    private String huiweicloudBucketName;

    //华为云过期时间/秒
    private Long huiweicloudExpirSeconds = 3600L;
}
